package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LongDocument;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightUtilities;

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
 * The smallest granularity for the object editor view inheritance.  This
 * object represents a view of a single field element.  That is, this object
 * represents a label and the corresponding input area.
 */
public abstract class AbstractObjectElementPanel extends JPanel implements ActionListener,
	SearchListController, FocusListener, EditorViewFieldSizer, KeyListener
{
	/**
	 * Static and not final, so a change here affects every element panel.
	 */
	protected static int SPACING = 10;

	// Initialize icons.
	protected static ImageIcon VOCAB_IMAGE =
		CoreUtilities.getIcon("images/vocab-icon.gif");
	protected static ImageIcon ROLLOVER_VOCAB_IMAGE =
		CoreUtilities.getIcon("images/rollover-vocab-icon.gif");
	protected static ImageIcon HEIRARCHY_IMAGE =
		CoreUtilities.getIcon("images/heirarchy-icon.gif");
	protected static ImageIcon ROLLOVER_HEIRARCHY_IMAGE =
		CoreUtilities.getIcon("images/rollover-heirarchy-icon.gif");

	protected static String COMMAND_VOCABULARY = "command-vocabulary";

	protected JComponent fieldNameLabel;
	protected JTextArea inputComponent;
	protected JButton vocabButton;
	protected String fieldValue;
	protected AbstractObjectEditor editorView;

	public static void debugOut(String str)
	{
		debugOut(str, Debug.MEDIUM);
	}

	public static void debugOut(String str, int indentLevel)
	{
		Debug.debugOut("AbstractEntityElementPanel: "+str, indentLevel);
	}

	protected int labelWidth=0;
	protected boolean showFieldLabel = true;
	protected boolean isAddtionalField = false;
	protected boolean isReadOnly = false;
	protected ClearMessageManager clearMessageManager;
	protected Map metaData = null;
	protected FieldMapping fieldMapping = null;

	/**
	 * @param fieldMap - the field mapping for this entry
	 * @param fieldValue - the initial value of this entry
	 * @param editorView - the editor containing this entry
	 */

	public AbstractObjectElementPanel(FieldMapping fieldMap,String fieldValue,AbstractObjectEditor editorView)
	{
		this(fieldMap,fieldValue,true,editorView);
	}
	/**
	 * @param fieldMap - the field mapping for this entry
	 * @param fieldValue - the initial value of this entry
	 * @param showLabel - whether or not to display the label
	 * @param editorView - the editor containing this entry
	 */
	public AbstractObjectElementPanel(FieldMapping fieldMap,String fieldValue,boolean showLabel,AbstractObjectEditor editorView)
	{
		// Null layout: doLayout is empty here, so subclasses must set the bounds of the label,
		// input area and vocab button.
		super(null);

		this.fieldValue = fieldValue;
		this.editorView = editorView;
		this.showFieldLabel = showLabel;
		this.fieldMapping = fieldMap;

		// The editor must already have its personal collection editor and clear message manager,
		// or construction fails with a null pointer.
		clearMessageManager = editorView.getPersonalCollectionEditor().getClearMessageManager();

		this.setOpaque(false);

		fieldNameLabel = SimpleComponent.createTextAreaLabel(fieldMap.getDisplayName()+":");
		fieldNameLabel.setVisible(showFieldLabel);
		fieldNameLabel.addMouseListener(editorView.getPersonalCollectionEditor().getClearMessageManager().getClearMessageMouseListener());

		inputComponent = SimpleComponent.createTextArea();
		inputComponent.addFocusListener(this);
		inputComponent.addMouseListener(editorView.getPersonalCollectionEditor().getClearMessageManager().getClearMessageMouseListener());

		vocabButton = SimpleComponent.createImageButton(VOCAB_IMAGE,ROLLOVER_VOCAB_IMAGE,ROLLOVER_VOCAB_IMAGE,COMMAND_VOCABULARY);
		vocabButton.setToolTipText(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_SPEED_SEARCH_ICON_TOOL_TIP_TEXT",
		                                                                                        null,null,"Click to open the speed search"));
		vocabButton.addMouseListener(editorView.getPersonalCollectionEditor().getClearMessageManager().getClearMessageMouseListener());
		vocabButton.addActionListener(this);

		// The key listener methods here are empty, so only subclasses that override them react to
		// typing.
		inputComponent.addKeyListener(this);
		// field type 2 uses a LongDocument
		if (fieldMap.fieldType == Field.TYPE_INTEGER)
			inputComponent.setDocument(new LongDocument());
		// Add order decides getComponents order; isNextAdditionalField and the form layout walk
		// the parent's children in the order they were added.
		add(inputComponent);
		add(fieldNameLabel);
		add(vocabButton);
		// Without save permission the text area is disabled and the vocab button is hidden, so the
		// field is view-only.
		boolean editPriv = editorView.getPersonalCollectionEditor().getSavePermission();
		inputComponent.setEnabled(editPriv);
		vocabButton.setVisible(editPriv);
		vocabButton.setEnabled(editPriv);
	}

	/**
	 * put the values into the text fields
	 */
	protected void populateFields()
	{
		// A null initial value leaves the text area as it was instead of setting it to null.
		if (fieldValue != null)
			inputComponent.setText(fieldValue);
	}

	public void doLayout()
	{
	}

	public void actionPerformed(ActionEvent evt)
	{

	}

	/**
	 * Returns the current text of the input component.
	 */
	public String getSearchText()
	{
		return inputComponent.getText();
	}

	public void setSearchText(String searchText)
	{
	}

	public void closeSpeedSearch()
	{

	}

	public void focusLost(FocusEvent e)
	{

	}

	public void focusGained(FocusEvent e)
	{
		// Focusing the input clears any message currently shown by the editor.
		clearMessageManager.alert();
	}

	public void setLabelWidth(int width)
	{
		labelWidth = width;
	}

	public int getFieldWidth()
	{
		// Reports the label's own preferred width, rounded down to an int, so the form can find
		// the widest label and align every field to it.
		return new Double(fieldNameLabel.getPreferredSize().getWidth()).intValue();
	}

	public void setFieldWidth(int width)
	{
		// The width set here is the shared label column width, not this label's own width.
		setLabelWidth(width);
	}


	public void keyReleased(KeyEvent e)
	{
	}



	public void keyPressed(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}

	private void addAdditionalFieldValue()
	{

	}

	public void removeAdditionalFieldValue()
	{

	}

	public String getText()
	{
		return inputComponent.getText();
	}

	public void setText(String text)
	{
		inputComponent.setText(text);
	}

	public JTextArea getInputComponent()
	{
		return inputComponent;
	}

	public JComponent getLastFocusableComponent()
	{
		return this.getInputComponent();
	}

	/**
	 * disables all components in this panel
	 */
	public void disableComponents()
	{
		inputComponent.setEnabled(false);
		vocabButton.setVisible(false);
		vocabButton.setEnabled(false);
	}

	/**
	 * Sets whether this element is a secondary, or "Additional" element.
	 */
	public void setIsAdditionalField(boolean isField)
	{
		this.isAddtionalField = isField;
	}

	/**
	 * Returns whether this element is a secondary, or "Additional" element.
	 * @see #setIsAdditionalField(boolean)
	 * @return true for a secondary element, false otherwise
	 */
	public boolean getIsAdditionalField()
	{
		return isAddtionalField;
	}

	/**
	 * Sets whether this elements label should be visibled
	 * @param show true if the label should be displayed, false otherwise
	 */
	public void setShowLabel(boolean show)
	{
		this.showFieldLabel = show;
	}

	/**
	 * @param component - the element whose successor in the parent form is checked.
	 * @return <b>true</b> if the element following component in the parent form
	 * is an ObjectFormElementPanel with the same field ID as component,
	 * <b>false</b> otherwise.
	 */
	public boolean isNextAdditionalField(AbstractObjectElementPanel component)
	{
		// Only checks siblings inside a form panel; with any other parent the answer is always
		// false.
		if (this.getParent() instanceof AbstractObjectFormPanel)
		{
			// If component is not a child, the result depends on getObjectIndex's not-found value,
			// which is not shown here.
			int index = InsightUtilities.getObjectIndex(this.getParent().getComponents(),
				component);

			Component[] components = this.getParent().getComponents();

			if (index+1 < components.length)
			{
				// The next sibling must be an ObjectFormElementPanel; the cast below then relies
				// on that class extending this one.
				if (components[index+1] instanceof ObjectFormElementPanel)
				{
					AbstractObjectElementPanel nextComponent =
						(AbstractObjectElementPanel) components[index+1];

					// Field IDs match when the next element is another value of the same field,
					// such as a repeated entry.
					if (component.getFieldMapping().fieldID ==
							nextComponent.getFieldMapping().fieldID)
						return true;
				}
			}
		}

		return false;
	}


	/**
	 * Sets this elements meta data.  This data is not displayed for edit;
	 * it simply is hung off the element.
	 * @param table the map of meta data
	 */
	public void setMetaData(Map table)
	{
		this.metaData = table;
	}

	public Map getMetaData()
	{
		return this.metaData;
	}

	public FieldMapping getFieldMapping()
	{
		return this.fieldMapping;
	}

}
