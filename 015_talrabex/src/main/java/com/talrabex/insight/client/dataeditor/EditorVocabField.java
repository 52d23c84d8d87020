package com.talrabex.insight.client.dataeditor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightSmartClient;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * The editor field for vocabulary fields in an InsightManager Data Editor.
 */
public class EditorVocabField extends JComboBox implements ActionListener, EditorField, FocusListener, ItemListener
{
    /** The Border used when the field is not focused. */
	public static final Border NORMAL_BORDER = new MatteBorder(1, 1, 1, 1, CollectionConfiguration.TEXT_COLOR);

	/** The Border used when the field is focused. */
	public static final Border FOCUS_BORDER = new MatteBorder(1, 1, 1, 1, CollectionConfiguration.HIGHLIGHT_COLOR);

	/** The Border used when the field is a member of a multi-value field and not focused. */
	public static final Border MULTI_BORDER = EditorBasicField.MULTI_BORDER;

	/** The Insets used for the text field. */
	public static final Insets INSETS = new Insets(0, 2, 0, 2);

	/** The string to use at the top of the dropdown for removing currently selected vocab. */
	public static final String REMOVE_VOCAB = new String("[Remove selected from vocab]");

	/** The string to use at the top of the dropdown when the field is a multi-value member and can be removed. */
	public static final String REMOVE_MULTI = new String("[Remove this value]");

	/** True if the field should be editable, false otherwise. */
	protected boolean editable = false;

	/** The Field associated with this field. */
	protected Field associatedField = null;

	/** The value that this field started with. */
	protected String startingValue = null;

	/** The previously selected value for this field. */
	protected String previousSelected = null;

	/** The accessible vocabulary for the associated field. */
	protected Vector instanceVocab = null;

	/** The ComboBoxEditor associated with this field. */
	protected ComboBoxEditor comboBoxEditor = null;

	/** The TextField used for the editor. */
	protected JTextField editor = null;

	/** The dropdown button for the field. */
	protected JButton arrowButton = null;

	/** The scrollPane of which this field is a member. */
	protected JScrollPane parentScroller = null;

	/** True if this field is a member of a multi-value field, false otherwise. */
	protected boolean multiValueMember = false;

	/** The multi value editor field that this field is a member of. */
	protected EditorFieldMultiValue efmv = null;

	/** The Editor Window to which this field is a member of. */
	protected EditorWindow editWindow = null;


	/**
	 * Creates an EditorVocabField based on the given info.
	 *
	 * @param editWindow The editor window ths field belongs to
	 * @param editable True if the field should be editable, false otherwise.
	 * @param instanceVocab A Vector of Strings representing the accessible vocabulary for the associated field.
	 * @param associatedField The Field associated with this field.
	 * @param startingValue The value this field should start out with, null ok.
	 * @param parentScroller the JScroller of which this field is a component.
	 */
	public EditorVocabField(EditorWindow editWindow, boolean editable, Vector instanceVocab, Field associatedField, String startingValue, JScrollPane parentScroller)
	{
	    this.editWindow = editWindow;
	    this.associatedField = associatedField;
	    this.parentScroller = parentScroller;
	    this.editable = editable;
	    this.instanceVocab = instanceVocab;
	    this.startingValue = startingValue;

		super.setEditable(editable);

		this.setBorder(NORMAL_BORDER);
		this.setForeground(CollectionConfiguration.TEXT_COLOR);
		this.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		this.setFont(CollectionConfiguration.BUTTON_FONT);

		if (editable)
		{
			comboBoxEditor = this.getEditor();

			// Assumes the look and feel's editor component is a JTextField.
			editor = (JTextField)comboBoxEditor.getEditorComponent();

			editor.select(0, 0);
			editor.addFocusListener(this);
			editor.setForeground(CollectionConfiguration.TEXT_COLOR);
			editor.setFont(CollectionConfiguration.BUTTON_FONT);
			editor.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
			editor.setSelectedTextColor(CollectionConfiguration.WINDOW_BACKGROUND);
			editor.setSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);
			editor.setCaretColor(CollectionConfiguration.TEXT_COLOR);

			// Only editable fields offer REMOVE_VOCAB, so only they need to watch selections.
			this.addItemListener(this);
		}
		else
		{
			this.getUI();
		}

		updateValues(startingValue);
	}


	/**
	 * Adds a FocusListener to this field.
	 *
	 * @param listener The FocusListener to add.
	 */
	public void addFocusListener(FocusListener listener)
	{
		// The editor text field and arrow button take focus themselves, so listeners are passed on
		// to them. Null checks cover calls made before those parts exist.
		super.addFocusListener(listener);

		if (editor != null)
		{
			editor.addFocusListener(listener);
		}

		if (arrowButton != null)
		{
			arrowButton.addFocusListener(listener);
		}
	}


	/**
	 * Called when an ItemEvent occurs; used to handle when the currently selected item should
	 * be removed from the vocabulary.
	 *
	 * @param event The associated ItemEvent.
	 */
	public void itemStateChanged(ItemEvent event)
	{
		int i = 0;
		Object[] selectedObjects = null;

		selectedObjects = event.getItemSelectable().getSelectedObjects();

		if (selectedObjects != null)
		{
			if (selectedObjects.length > 0)
			{
				// Identity, not equals: only the exact REMOVE_VOCAB object inserted into the
				// dropdown triggers removal, so typed text that merely reads the same does not.
				if (selectedObjects[0] == REMOVE_VOCAB)
				{
					// Removes the item chosen before the marker, not the marker itself; if nothing
					// was chosen yet, previousSelected is null and nothing is removed.
					removeVocab(previousSelected);
				}
				else
				{
					// Every other selection is remembered here so a later pick of REMOVE_VOCAB
					// knows which value to drop. The cast expects String items.
					previousSelected = (String)selectedObjects[0];
				}
			}
		}
	}


	/**
	 * Removes the given String from the accessible vocabulary for the associated field and
	 * user.
	 *
	 * @param vocabValue The String value to remove from the accessible vocabulary for the
	 * associated field and user.
	 */
	protected void removeVocab(String vocabValue)
	{
		InsightSmartClient client = null;

		if (vocabValue != null)
		{
			if (instanceVocab != null)
			{
				// The local list is trimmed first so the rebuild below no longer offers the
				// removed value.
				instanceVocab.removeElement(vocabValue);

				// A client is opened for this one call and closed right after.
				client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, editWindow.getCurrentObjectKey());

				client.removeVocabulary(associatedField.tableName, associatedField.fieldName, vocabValue, editWindow.getCurrentObjectKey());

				client.closeConnections();

				// Empty text rather than null, so the removed value is not reselected from the old
				// selection.
				updateValues("");
			}
		}
	}


	/**
	 * Called when this component loses focus; used to update the border of this field and clear the text
	 * selection in the text field.
	 *
	 * @param event The FocusEvent to handle.
	 */
	public void focusLost(FocusEvent event)
	{
		updateBorder(false);

		if (editor != null)
		{
			editor.select(0, 0);
		}
	}


	/**
	 * Called when this component gains focus; used to change the border of the field, select the text in the
	 * text field, and update the scrollbar bounding box of the viewer panel.
	 *
	 * @param event The FocusEvent to handle.
	 */
	public void focusGained(FocusEvent event)
	{
		Rectangle bounds = null;
		JViewport viewport = null;

		updateBorder(true);

		if (editor != null)
		{
			editor.selectAll();
		}

		// parentScroller must be non-null here or focus gain throws.
		viewport = parentScroller.getViewport();

		bounds = this.getBounds();

		// Rectangle in viewport coordinates with a 5 pixel margin above, and height grows by 10
		// for the margin below. Example: field at view y 200, view scrolled to 150, height 20: y =
		// 200 - 155 = 45, height 30.
		bounds.y = (SwingUtilities.convertPoint(this, 0, 0, viewport.getView())).y - (viewport.getViewPosition().y + 5);

		bounds.height += 10;

		viewport.scrollRectToVisible(bounds);
	}


	/**
	 * Updates the border of this field when this field gains or loses focus.
	 *
	 * @param focused True if this field is focused, false otherwise.
	 */
	protected void updateBorder(boolean focused)
	{
		if (!multiValueMember)
		{
			// Non-editable fields keep NORMAL_BORDER whatever the focus.
			if (editor != null)
			{
				if (focused)
				{
					this.setBorder(FOCUS_BORDER);
				}
				else
				{
					this.setBorder(NORMAL_BORDER);
				}
			}
		}
		else
		{
			// Multi-value members drop their own border; only the arrow button gets MULTI_BORDER.
			this.setBorder(null);

			if (arrowButton != null)
			{
				arrowButton.setBorder(MULTI_BORDER);
			}
		}
	}


	/**
	 * Returns true if the value set in this field exists in the current vocabulary and false otherwise.
	 */
	public boolean isValueAcceptable()
	{
		String value = getValue();

		// Editable fields return typed text, so this can be false; instanceVocab must be non-null.
		return (instanceVocab.contains(value));
	}


	/**
	 * Returns the value of this field as a String.
	 *
	 * @return this field as a String.
	 */
	public String getValue()
	{
		if (editor != null)
		{
			return(editor.getText());
		}
		else
		{
			return((String)getSelectedItem());
		}
	}


	/**
     * Returns true if the value of this field has changed, false otherwise.
	 *
	 * @return true if the value of this field has changed, false otherwise.
	 */
	public boolean hasValueChanged()
	{
		// A null starting value always counts as changed.
		String value = getValue();

		return(value == null || !value.equals(startingValue));
	}


	/**
	 * Sets the multi-value field this field is a member of and refreshes the border and values.
	 *
	 * @param member The EditorFieldMultiValue that this field is a member of; null if it's not a
	 * multi-value member.
	 */
	public void setMultiValueMember(EditorFieldMultiValue member)
	{
		efmv = member;

		multiValueMember = (efmv == null) ? false : true;

		updateBorder(false);

		// Null keeps the current selection while the dropdown is rebuilt with or without
		// REMOVE_MULTI.
		updateValues(null);
	}


    /**
     * Updates both the EditorVocabField pull-down and editor text field.
     *
     * @param value An Object to display in the text field and to select/highlight in the dropdown; null for the current selection.
     */
	public void updateValues(Object value)
	{
	    if (value == null)
        {
            // Read the selection before updatePullDown, because removeAllItems clears it.
            value = getSelectedItem();
        }

        // set drop down list
        updatePullDown(value);

        // A value outside the vocabulary is still shown, placed at the top of the plain items.
        if (!instanceVocab.contains(value))
        {
            insertItemAt(value, 0);
        }

        // Markers go in after the value so they sit above it. Final order from the top:
        // REMOVE_MULTI, REMOVE_VOCAB, then the value and vocabulary.
        if (editable)
        {
            insertItemAt(REMOVE_VOCAB, 0);
        }

        if (multiValueMember)
        {
            insertItemAt(REMOVE_MULTI, 0);
        }

        // Selecting last keeps the inserts from moving the selection; with the item listener
        // registered, this also updates previousSelected.
        setSelectedItem(value);
	}


    /**
     * Updates the EditorVocabField pull-down: fetches all the Strings from the instance vocabulary
     * and puts them into the dropdown.
     *
     * @param value The value being displayed; not used here.
     */
    protected void updatePullDown(Object value)
    {
        removeAllItems();

        for (int i = 0; i < instanceVocab.size(); i++)
        {
            // Inserting at i keeps the vocabulary order.
            insertItemAt(instanceVocab.elementAt(i), i);
        }
    }


	/**
	 * Returns a String containing some basic information about this EditorVocabField.
	 *
	 * @return Information about this EditorVocabField.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append("EditorVocabField [");
		buf.append("Starting = " + startingValue + "; ");
		buf.append("Value = " + getValue());
		buf.append("]");

		return(buf.toString());
	}


	/**
	 * Prints out the supplied message prefixed with this class name at a debug level of two.
	 *
	 * @param message Message to be displayed.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}


	/**
	 * Prints out the supplied message prefixed with this class name at the given debug level.
	 *
	 * @param message Message to be displayed.
	 * @param debugLevel Debug level the supplied message should be displayed at.
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("EditorVocabField: " + message, debugLevel);
	}
}
