/*
 * Base panel that edits one field value of an entity as a label, a text area and an image button.
 * The constructor builds these three parts and picks a hierarchy or vocabulary icon for the
 * button. It gives integer fields a LongDocument, then hides or disables parts according to the
 * field definition looked up through the collection building manager. Layout and most listener
 * methods are empty here, so subclasses supply positioning and behaviour. populateFields must be
 * called separately to put the initial text into the text area.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.personalcollections.editor.EditorViewFieldSizer;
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
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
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

public abstract class AbstractEntityElementPanel extends JPanel implements ActionListener, SearchListController, FocusListener, EditorViewFieldSizer, KeyListener
{
	protected static int SPACING = 10;

	protected static ImageIcon VOCAB_IMAGE 					= CoreUtilities.getIcon("images/vocab-icon.gif");
	protected static ImageIcon ROLLOVER_VOCAB_IMAGE 		= CoreUtilities.getIcon("images/rollover-vocab-icon.gif");
	protected static ImageIcon HEIRARCHY_IMAGE 				= CoreUtilities.getIcon("images/heirarchy-icon.gif");
	protected static ImageIcon ROLLOVER_HEIRARCHY_IMAGE 	= CoreUtilities.getIcon("images/rollover-heirarchy-icon.gif");

	/**
	 * Both button variants share this action command, so a handler has to read isHierarchy to tell
	 * them apart.
	 */
	protected static String COMMAND_VOCABULARY = "command-vocabulary";

	protected JComponent fieldNameLabel;

	protected JTextArea inputComponent;
	protected JButton vocabButton;

	// our EV element object that we're displaying
	protected Field field;
	protected EntityFieldValue fieldValue;
	protected EntityType entityType;
	/**
	 * The initial text to display; with the six-argument constructor it can differ from the field
	 * value's own value.
	 */
	protected String fieldValueText;
	protected AbstractEntityEditor editorView;

	protected Entity vocabularyEntity;


	public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }

	public static void debugOut(String msg, int level) {
		Debug.debugOut("AbstractEntityElementPanel: " + msg, level);
	}

    /**
     * Filled by setLabelWidth or setFieldWidth for subclasses to use when they lay out the label.
     */
    protected int labelWidth = 0;
    protected boolean showFieldLabel = true;
    /**
     * Set only when the field has a non-empty hierarchyName and this panel's entity type equals
     * the editor's entity type.
     */
    protected boolean isHierarchy = false;
    protected boolean isAddtionalField = false;
    protected boolean isReadOnly = false;
    protected EntityField entityField = null;

    protected Map metaData = null;

    protected CollectionParameters params = null;

	public AbstractEntityElementPanel(CollectionParameters params, EntityFieldValue fieldValue, EntityType entityType,
			AbstractEntityEditor editorView) throws CollectionBuildingIOException {

		// Shows the label and uses the field value's own value as the initial text.
		this(params, fieldValue, fieldValue.getValue(), true, entityType, editorView);
	}

	public AbstractEntityElementPanel(CollectionParameters params, EntityFieldValue fieldValue, String fieldValueText,
			boolean showLabel, EntityType entityType, AbstractEntityEditor editorView) throws CollectionBuildingIOException {

		super(null);

		this.entityType = entityType;
		this.fieldValue = fieldValue;
		this.fieldValueText = fieldValueText;
		this.field = fieldValue.getField();
		this.editorView = editorView;
		this.showFieldLabel = showLabel;
		this.params = params;

		setOpaque(false);

		// build FieldName Label
		fieldNameLabel = MedeComponentFactory.createTextAreaLabel(fieldValue.getField().fieldDisplayName + ":");
		// The label is created and added even when hidden, so getFieldWidth can still measure its
		// preferred size.
		fieldNameLabel.setVisible(showFieldLabel);
		inputComponent = MedeComponentFactory.createTextArea();
		inputComponent.addFocusListener(this);

		// Fields that belong to an entity type other than the one the editor edits always get the
		// vocabulary button, even if they name a hierarchy.
		boolean isDirectField = entityType.equals(editorView.getEntityType());

		// build appropriate Button based on whether field has associated hierarchy
		if (field.hierarchyName != null && field.hierarchyName.length() > 0 && isDirectField){
			vocabButton = SimpleComponent.createImageButton(HEIRARCHY_IMAGE,
							ROLLOVER_HEIRARCHY_IMAGE, ROLLOVER_HEIRARCHY_IMAGE,
							COMMAND_VOCABULARY);

			vocabButton.setToolTipText(MedeResources.ENTITY_EDITOR_HIERARCHY_ICON_TOOL_TIP_TEXT);
			isHierarchy = true;
		} else {
			vocabButton = SimpleComponent.createImageButton(VOCAB_IMAGE,
							ROLLOVER_VOCAB_IMAGE, ROLLOVER_VOCAB_IMAGE,
							COMMAND_VOCABULARY);
			vocabButton.setToolTipText(MedeResources.ENTITY_EDITOR_SPEED_SEARCH_ICON_TOOL_TIP_TEXT);
		}

		// add listeners
		vocabButton.addActionListener(this);
		inputComponent.addKeyListener(this);

		if (field.fieldType == Field.TYPE_INTEGER){
			// setDocument swaps out the text area's document, so this has to happen before any
			// text is set; populateFields runs later.
			inputComponent.setDocument(new LongDocument());
		}

		add(inputComponent);
		add(fieldNameLabel);
		add(vocabButton);

		CollectionBuildingManager cbm = params.getCollectionBuildingManager();
    	CollectionBuildingObject cbo = params.getCollectionBuildingObject();

		// The field definition is looked up under the personal collection entity type for the
		// collection building object, not under the entityType passed in.
		entityField = cbm.getEntityField(cbm.getPersonalCollectionEntityType(cbo), fieldValue.getFieldID());
		if (entityField.isReadOnly()) {
			inputComponent.setEnabled(false);
			vocabButton.setVisible(false);
			vocabButton.setEnabled(false);
		}

		// The button stays only for hierarchy fields or fields that allow a value list. For
		// example, a plain field with value lists off shows no button.
		if(!entityField.isValueListAllowed() && !this.isHierarchy) {
			vocabButton.setVisible(false);
			vocabButton.setEnabled(false);
		}


	}

	protected void populateFields() {
		// A null initial text leaves the text area as it is.
		if (fieldValueText != null) { inputComponent.setText(fieldValueText); }
	}

	public void doLayout() { }

	public void actionPerformed(ActionEvent evt) { }

	public String getSearchText() {
		return inputComponent.getText();
	}

	public void setSearchText(String searchText) { }

	public Field getField() {
		return field;
	}

	public void closeSpeedSearch() { }

	//FocusListener methods
	public void focusLost(FocusEvent e) { }

	public void focusGained(FocusEvent e) { }

	//EditorViewFieldSizer methods
	public void setLabelWidth(int width) { labelWidth = width; }

    /**
     * Reports the label's preferred width truncated to an int, so a container can find a shared
     * label width and hand it back through setFieldWidth.
     */
    public int getFieldWidth() {return new Double(fieldNameLabel.getPreferredSize().getWidth()).intValue(); }

  //EditorViewFieldSizer methods
    public void setFieldWidth(int width) { setLabelWidth(width); }

    public void keyReleased(KeyEvent e) {}
    public void keyPressed(KeyEvent e) {}

    public void keyTyped(KeyEvent e) {}

    private void addAdditionalFieldValue() {}

    public void removeAdditionalFieldValue() {}


    public String getText() { return inputComponent.getText(); }

	public void setText (String text) { inputComponent.setText(text); }

	// Getter and Setter methods
	public JTextArea getInputComponent() {
		return inputComponent;
	}

	public JComponent getLastFocusableComponent() {
		return getInputComponent();
	}

	/**
	 * Applies the same disabling as the read-only case in the constructor, hiding the button as
	 * well.
	 */
	public void disableComponents(){
		inputComponent.setEnabled(false);
		vocabButton.setVisible(false);
		vocabButton.setEnabled(false);
	}

	public void setIsAdditionalField(boolean isField){
		isAddtionalField = isField;
	}

	public boolean getIsAdditionalField(){
		return isAddtionalField;
	}

	public void setVocabularyEntity(Entity entity) {
		vocabularyEntity = entity;
	}

	public Entity getVocabularyEntity(){
		return vocabularyEntity;
	}

	/**
	 * Only stores the flag; the label's visibility, fixed in the constructor, is not changed here.
	 */
	public void setShowLabel(boolean show) { this.showFieldLabel = show; }

	public EntityType getEntityType() {
		return entityType;
	}

	/**
	 * Looks up the component's position among the parent form's children. Returns true only if the
	 * next child is an EntityFormElementPanel with the same fieldID. For example, children
	 * [A(field 5), B(field 5)] give true for A. It gives false for B, which is last, and false
	 * whenever the parent is not an AbstractEntityFormPanel.
	 */
	public boolean isNextAdditionalField(AbstractEntityElementPanel component) {
		if (this.getParent() instanceof AbstractEntityFormPanel) {
			AbstractEntityFormPanel panel = (AbstractEntityFormPanel)this.getParent();
			int i = InsightUtilities.getObjectIndex(panel.getComponents(), component);
			Component[] comps = panel.getComponents();

			if ((i+1) < comps.length && comps[i+1] instanceof EntityFormElementPanel) {
				AbstractEntityElementPanel nextPanel = (AbstractEntityElementPanel)comps[i+1];
				if (component.getField().fieldID == nextPanel.getField().fieldID) return true;
			}
		}
		return false;
	}

	/**
	 * Stores the given map as is; getMetaData returns that same reference.
	 */
	public void setMetaData(Map table) { metaData = table; }

	public Map getMetaData() { return metaData; }
}
