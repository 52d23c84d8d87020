package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.client.LongDocument;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.editor.EditorViewFieldSizer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.inscribe.EntityChange;
import com.talrabex.insight.server.inscribe.EntityFieldChange;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Class to hold information about a specific field within
 * the editor's entity panel
 */
public class InboxEntityFormElementPanel extends JPanel implements ActionListener, EditorViewFieldSizer {
	/**
	 * Write debug messages to the logs
	 *
	 * @param message the string message to write
	 * @param level The debug level
	 */
	public static void debugOut(String message) {debugOut(message, Debug.MEDIUM);}
	public static void debugOut(String message, int level) {
		Debug.debugOut("InboxEntityFormElementPanel: " + message, level);
	}

	protected static int SPACING = 10;

	//feilds that make up this panel
	protected JComponent fieldNameLabel;
	protected JTextArea inputComponent;

	protected AbstractInboxView changeView;

	protected Field field;

	protected EntityFieldValue fieldValue;
	protected EntityType entityType;
	protected String fieldValueText;

	protected int labelWidth = 0;

	protected boolean showLabel = true;

	/**
	 * Create a new entity entity form element panel
	 *
	 * @param fieldValue The Field Value
	 * @param changeView The inbox view this panel belongs to
	 * @param entityType 	The entity type we're drilling down from
	 */
	public InboxEntityFormElementPanel(EntityFieldValue fieldValue, AbstractInboxView changeView, EntityType entityType) {
		// Shows every value of the field joined by getValue, with the field name label.
		this(fieldValue, changeView, fieldValue.getValue(), true, entityType);
	}

	public InboxEntityFormElementPanel(EntityFieldValue fieldValue, AbstractInboxView changeView, String fieldValueText, boolean showFieldName, EntityType entityType) {
		super(null);

		this.entityType = entityType;
		this.fieldValue = fieldValue;
		this.fieldValueText = fieldValueText;

		this.changeView = changeView;

		//get our Field
		if (fieldValue.getField() == null) {
			// Fills in the Field on the shared EntityFieldValue when it is missing, so later users
			// of that value see it too.
			fieldValue.setField( EntityManager.getInstance().getField(fieldValue.getFieldID()));
		}
		this.field = fieldValue.getField();

		setBorder(new EmptyBorder(5,2,5,2));
		setOpaque(false);

		//the field name
		if (showFieldName) {
			// Reads the Field from fieldValue, which the lookup above has just set; a failed
			// lookup leaves it null and this throws.
			fieldNameLabel = MedeComponentFactory.createTextAreaLabel(fieldValue.getField().fieldDisplayName+":");
		} else {
			fieldNameLabel = MedeComponentFactory.createTextAreaLabel("");
		}

		//the input component
		inputComponent = MedeComponentFactory.createTextArea();

		// Type 2 fields get a LongDocument instead of the default text document.
		if (field.fieldType == Field.TYPE_INTEGER) {
			inputComponent.setDocument(new LongDocument());
		}

		add(fieldNameLabel);

		add(inputComponent);

		// Disabled because the panel only displays values and never edits them.
		inputComponent.setEnabled(false);

		populateFields();
	}

	/**
	 * Create a new entity entity form element panel
	 *
	 * @param fieldChange The Field Change
	 * @param changeView The inbox view this panel belongs to
	 * @param entityType 	The entity type we're drilling down from
	 */
	public InboxEntityFormElementPanel(EntityFieldChange fieldChange, AbstractInboxView changeView, String fieldValueText, boolean showFieldName, EntityType entityType) {
		super(null);

		this.entityType = entityType;
		this.fieldValueText = fieldValueText;
		this.changeView = changeView;

		//get our Field
		field = EntityManager.getInstance().getField(fieldChange.getFieldID());

		setBorder(new EmptyBorder(5,2,5,2));
		setOpaque(false);

		//the field name
		if (showFieldName) {
			fieldNameLabel = MedeComponentFactory.createTextAreaLabel(field.fieldDisplayName+":");
		} else {
			fieldNameLabel = MedeComponentFactory.createTextAreaLabel("");
		}

		//the input component
		inputComponent = MedeComponentFactory.createTextArea();
		// Change type 1 is tinted as new and 2 as deleted; any other type keeps the default
		// background.
		switch(fieldChange.getChangeType()) {
			case EntityChange.CHANGE_TYPE_NEW: inputComponent.setBackground(AbstractInboxView.COLOR_NEW); break;
			case EntityChange.CHANGE_TYPE_DELETED: inputComponent.setBackground(AbstractInboxView.COLOR_DELETED); break;
		}

		if (field.fieldType == Field.TYPE_INTEGER) {
			inputComponent.setDocument(new com.talrabex.insight.client.LongDocument());
		}

		add(fieldNameLabel);

		add(inputComponent);

		inputComponent.setEnabled(false);

		populateFields();
	}

	/**
	 * Populate the form elements with their default values.
	 */
	protected void populateFields() {
		if (fieldValueText != null)
			inputComponent.setText(fieldValueText);
	}

	/**
	 * Lays out the components when needed.
	 */
	public void doLayout() {
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		int availWidth = getWidth()-insets.left-insets.right;
		int maxLabelHeight = 0;

		//the field name
		x += 10;
		availWidth -= x;

		// Height 2 is only a starting value; the next lines reset the height to the label's
		// preferred height at labelWidth.
		fieldNameLabel.setBounds(x, y, labelWidth, 2);
		fieldNameLabel.doLayout();
		fieldNameLabel.setSize( fieldNameLabel.getWidth(), fieldNameLabel.getPreferredSize().height );
		if (fieldNameLabel.getHeight() > maxLabelHeight) {
			maxLabelHeight = fieldNameLabel.getHeight();
		}

		// Whatever is left after a 10 pixel indent, the label and a 10 pixel gap, less 10 on the
		// right; e.g. width 400, no insets, label 100 gives 400-10-0-120 = 270.
		int remainingWidth = getWidth() - 10 - insets.right - (x + fieldNameLabel.getWidth() + 10);


		//the input component
		x = x + 10 + fieldNameLabel.getWidth();
		inputComponent.setBounds(x, y, remainingWidth, inputComponent.getHeight());
		inputComponent.doLayout();
		inputComponent.setSize( inputComponent.getWidth(), inputComponent.getPreferredSize().height );
		if (inputComponent.getHeight() > maxLabelHeight) {
			maxLabelHeight = inputComponent.getHeight();
		}

		int newHeight = maxLabelHeight + insets.top + insets.bottom;
		// Grows or shrinks the panel to its tallest child so the parent's layout can read the new
		// height.
		if (newHeight != getHeight()) setSize(getWidth(), newHeight);
	}

	/**
	 * Called in response to an action
	 */
	public void actionPerformed(ActionEvent e) {
	}

	public void setLabelWidth(int width) { labelWidth = width; }

	public int getFieldWidth() {
		// The label's natural width, used by the form panel to find the widest label.
		return new java.lang.Double(fieldNameLabel.getPreferredSize().getWidth()).intValue();
	}

	public void setFieldWidth(int width) {
		setLabelWidth(width);
	}

	public String getText() { return inputComponent.getText(); }
	public void setText(String text) { inputComponent.setText(text); }

	public javax.swing.JTextArea getInputComponent() { return inputComponent; }
	public javax.swing.JComponent getLastFocusableComponent() { return getInputComponent(); }
}
