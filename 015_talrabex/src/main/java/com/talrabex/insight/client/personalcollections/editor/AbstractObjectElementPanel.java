package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LongDocument;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Component;
import java.awt.LayoutManager;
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
 * The AbstractObjectElementPanel class is the parent class of the specialized ObjectElementPanel classes. This class is
 * an abstract implementation of the form element.  An object form has a field label which describes the data, and a
 * field where data is displayed and edited.
 */

public abstract class AbstractObjectElementPanel extends JPanel implements ActionListener, SearchListController,
        FocusListener, EditorViewFieldSizer, KeyListener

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
	protected String fieldValue;
	protected AbstractObjectEditor editorView;

	public static void debugOut(String msg) {
		debugOut(msg, 2);
	}

	public static void debugOut(String msg, int debugLevel) {
		Debug.debugOut("AbstractEntityElementPanel: " + msg, debugLevel);
	}

	protected int labelWidth = 0;
	protected boolean showFieldLabel = true;
	protected boolean isAddtionalField = false;
	protected boolean isReadOnly = false;
	protected ClearMessageManager clearMessageManager;
	protected Map metaData = null;
	protected FieldMapping fieldMapping = null;

	/**
	 * The constructor for the AbstractObjectElementPanel class
	 *
	 * @param fieldMapping The field mapping for this field
	 * @param fieldValue   The current field value for this field
	 * @param editorView   A reference to the editor view which contains this panel
	 */
	public AbstractObjectElementPanel(FieldMapping fieldMapping, String fieldValue, AbstractObjectEditor editorView) {
		this(fieldMapping, fieldValue, true, editorView);
	}

	/**
	 * The constructor for the AbstractObjectElementPanel class
	 *
	 * @param fieldMapping   The field mapping for this field
	 * @param fieldValue     The current field value for this field
	 * @param showFieldLabel true if the field name should be displayed, false if only the field value should be
	 *                       displayed
	 * @param editorView     A reference to the editor view which contains this panel
	 */
	public AbstractObjectElementPanel(FieldMapping fieldMapping, String fieldValue, boolean showFieldLabel, AbstractObjectEditor editorView) {
		// With a null layout nothing is positioned automatically, and this base doLayout sets no
		// bounds, so a subclass must place the children.
		super((LayoutManager) null);

		this.fieldValue = fieldValue;
		this.editorView = editorView;
		this.showFieldLabel = showFieldLabel;
		this.fieldMapping=fieldMapping;

		// editorView must be non-null and already attached to a personal collection editor,
		// because it is dereferenced here before any field is built.
		clearMessageManager = editorView.getPersonalCollectionEditor().getClearMessageManager();
		setOpaque(false);

		// A text area is used instead of a label to display the field name
		fieldNameLabel = SimpleComponent.createTextAreaLabel(fieldMapping.getDisplayName() + ":");
		// The label is still created and added when hidden, so getFieldWidth can measure it.
		fieldNameLabel.setVisible(this.showFieldLabel);
		fieldNameLabel.addMouseListener(editorView.getPersonalCollectionEditor()
				.getClearMessageManager()
				.getClearMessageMouseListener());

		// A JTextArea which displays the field value in the flex field
		inputComponent = SimpleComponent.createTextArea();
		inputComponent.addFocusListener(this);
		inputComponent.addMouseListener(editorView.getPersonalCollectionEditor()
				.getClearMessageManager()
				.getClearMessageMouseListener());

		vocabButton = SimpleComponent.createImageButton(VOCAB_IMAGE, ROLLOVER_VOCAB_IMAGE, ROLLOVER_VOCAB_IMAGE, COMMAND_VOCABULARY);
		vocabButton.setToolTipText(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_SPEED_SEARCH_ICON_TOOL_TIP_TEXT", null, null, "Click to open the speed search"));
		vocabButton.addMouseListener(editorView.getPersonalCollectionEditor()
				.getClearMessageManager()
				.getClearMessageMouseListener());
		vocabButton.addActionListener(this);

		inputComponent.addKeyListener(this);

		// For field type 2 the document is replaced before any text is set. populateFields must
		// therefore run after construction so the value goes into the LongDocument.
		if (fieldMapping.fieldType == 2) {
			inputComponent.setDocument(new LongDocument());
		}

		add(inputComponent);
		add(fieldNameLabel);
		add(vocabButton);

		// this panel is disabled if the user does not have save permission
		boolean savePermission = editorView.getPersonalCollectionEditor().getSavePermission();
		inputComponent.setEnabled(savePermission);
		vocabButton.setVisible(savePermission);
		vocabButton.setEnabled(savePermission);

	}

	/**
	 * A null fieldValue leaves the current text as it is rather than clearing it.
	 */
	protected void populateFields() {
		if (fieldValue != null) {
			inputComponent.setText(fieldValue);
		}
	}

	/**
	 * Invoked when the form element can be layed out
	 */
	public void doLayout() {
	}

	/**
	 * Invoked when an action (button press) occurs.
	 *
	 * @param actEvt The action event that occured
	 */
	public void actionPerformed(ActionEvent actEvt) {
	}

	public String getSearchText() {
		return inputComponent.getText();
	}

	public void setSearchText(String searchText) {
	}

	public void closeSpeedSearch() {
	}

	/**
	 * Invoked when a component of this panel loses the keyboard focus.
	 *
	 * @param focEvt The focus event that occured
	 */
	public void focusLost(FocusEvent focEvt) {
	}

	/**
	 * Invoked when a component of this panel gains the keyboard focus.
	 *
	 * @param focEvt The focus event that occured
	 */
	public void focusGained(FocusEvent focEvt) {
		// Focus entering the input clears messages for every listener registered with the shared
		// manager.
		clearMessageManager.alert();
	}

	public void setLabelWidth(int labelWidth) {
		this.labelWidth = labelWidth;
	}

	public int getFieldWidth() {
		// This is the label's preferred width truncated to an int, for example 87.6 becomes 87.
		// The form reads it to find the widest label and sends that width back through
		// setFieldWidth.
		return new Double(fieldNameLabel.getPreferredSize().getWidth()).intValue();
	}

	public void setFieldWidth(int fieldWidth) {
		setLabelWidth(fieldWidth);
	}

	/**
	 * Invoked when a key has been released.
	 *
	 * @param keyEvt The key event that occured
	 */
	public void keyReleased(KeyEvent keyEvt) {
	}

	/**
	 * Invoked when a key has been pressed.
	 *
	 * @param keyEvt The key event that occured
	 */
	public void keyPressed(KeyEvent keyEvt) {
	}

	/**
	 * Invoked when a key has been typed.
	 *
	 * @param keyEvt The key event that occured
	 */
	public void keyTyped(KeyEvent keyEvt) {
	}

	private void addAdditionalFieldValue() {
	}

	public void removeAdditionalFieldValue() {
	}

	/**
	 * Gets the current text in this components input field.
	 *
	 * @return The text in the input field
	 */
	public String getText() {
		return inputComponent.getText();
	}

	/**
	 * Sets the specified text in this components input field.
	 *
	 * @param text The text to put in the input field
	 */
	public void setText(String text) {
		inputComponent.setText(text);
	}

	/**
	 * Gets the input component (field) for this form element.
	 *
	 * @return The inputComponent
	 */
	public JTextArea getInputComponent() {
		return inputComponent;
	}


	public JComponent getLastFocusableComponent() {
		return getInputComponent();
	}


	public void disableComponents() {
		inputComponent.setEnabled(false);
		vocabButton.setVisible(false);
		vocabButton.setEnabled(false);
	}

	public void setIsAdditionalField(boolean isAddtionalField) {
		this.isAddtionalField = isAddtionalField;
	}

	public boolean getIsAdditionalField() {
		return isAddtionalField;
	}

	public void setShowLabel(boolean showLabel) {
		showFieldLabel = showLabel;
	}

	/**
	 * This inspects the sibling right after objectElementPanelToCheck, not after this panel. It is
	 * true only when that sibling is an ObjectFormElementPanel with the same fieldID. It is false
	 * when the parent is not a form panel or the checked panel is last.
	 */
	public boolean isNextAdditionalField(AbstractObjectElementPanel objectElementPanelToCheck) {
		AbstractObjectElementPanel objectElementPanel = null;
		if (getParent() instanceof AbstractObjectFormPanel) {
			int panelIndex = InsightUtilities.getObjectIndex(getParent().getComponents(), objectElementPanelToCheck);
			Component components[] = getParent().getComponents();

			if ((panelIndex + 1) < components.length) {
				if (components[panelIndex + 1] instanceof ObjectFormElementPanel) {
					objectElementPanel = (AbstractObjectElementPanel) components[panelIndex + 1];
					if (objectElementPanelToCheck.getFieldMapping().fieldID == objectElementPanel.getFieldMapping().fieldID) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void setMetaData(Map metaData) {
		this.metaData = metaData;
	}

	public Map getMetaData() {
		return metaData;
	}

	public FieldMapping getFieldMapping() {
		return fieldMapping;
	}

}
