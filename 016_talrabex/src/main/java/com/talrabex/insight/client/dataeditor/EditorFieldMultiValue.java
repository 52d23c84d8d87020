package com.talrabex.insight.client.dataeditor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.Field;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/** The EditorField used to manipulate fields that accept multiple values, up to MAXIMUM_VALUE_COUNT of them. */
public class EditorFieldMultiValue extends JPanel implements EditorField, ItemListener, CaretListener, FocusListener
{
	/** The default number of fields to ever allow in a multivalue field. */
	public static final int MAXIMUM_VALUE_COUNT = 50;

	/** Normal border. */
	public static final Border NORMAL_BORDER = new MatteBorder (1, 1, 1, 1, CollectionConfiguration.TEXT_COLOR);

	/** Border used when the field is the focus. */
	public static final Border FOCUS_BORDER = new MatteBorder (1, 1, 1, 1, CollectionConfiguration.HIGHLIGHT_COLOR);

	/** The field value when the editor was initially opened. */
	protected String startingValue;

	/** The associated field, if there is one */
	protected Field associatedField = null;

	/** The values in the multi-valued field. */
	protected String values[] = new String[MAXIMUM_VALUE_COUNT];

	/** Whether this field will ever be editable. */
	protected boolean editable = false;

	/** Whether this field has a vocabulary. */
	protected boolean vocabulary = false;

	/** The instance vocabulary, if this field has one. */
	protected Vector instanceVocab = null;

	/** The limit of the number of values to allow the user to enter. */
	protected int maximumValues = MAXIMUM_VALUE_COUNT;

	/** The components contained by this UI component. */
	protected EditorField[] fields = new EditorField[MAXIMUM_VALUE_COUNT];

	/** The scroller to which this field needs to add the focused editor to keep it visible */
	protected JScrollPane parentScroller;

	/** The component that last gained the focus */
	protected Object lastFocusGain;

	/** The last value that was not acceptable */
	protected String lastUnacceptableValue;

	/** The editor window this field belongs to */
	protected EditorWindow editWindow;



	/**
	 * Creates a multi-valued field from the field and value passed in.
	 *
	 * @param editWindow	The editor window this field belongs to.
	 * @param editable	Whether it will ever let us edit it.
	 * @param vocab		The instance vocabulary.  Pass in null if there isn't one.
	 * @param field		The associated field, if there is one.
	 */
	public EditorFieldMultiValue (EditorWindow editWindow, boolean editable, Vector vocab, Field field, String value, JScrollPane scroller)
	{
		this.editWindow = editWindow;
		associatedField = field;
		instanceVocab = vocab;
		startingValue = value;
		this.editable = editable;
		parentScroller = scroller;

		// if there are no instance vocab words, just make it editable
		if (instanceVocab == null) {
			this.editable = true;
			vocabulary = false;
		} else {
			vocabulary = true;
		}

		// create the values from the existing value
		parseValues (value);

		// One column with as many rows as needed; each value editor takes one row.
		setLayout (new GridLayout (0, 1));
		setBorder (NORMAL_BORDER);
		setForeground (CollectionConfiguration.TEXT_COLOR);
		setBackground (CollectionConfiguration.WINDOW_BACKGROUND);

		// create the subsequent fields
		createFields ();
	}


	/** Creates all the appropriate fields within this panel. */
	protected void createFields ()
	{
		// Rebuilds from the values array: one editor per non-blank value, keeping its index, then
		// one blank editor after the last.
		removeAll ();

		int lastPosition = -1;

		for (int i=0; i < values.length; i++) {

			// blank values get no editor
			if (values [i] == null || values [i].length() <= 0)
				continue;

			if (vocabulary == true) {
				fields [i] = createEditorVocabField (values [i]);
			} else {
				fields [i] = createEditorField (values [i]);
			}
			add ((JComponent) fields [i]);
			lastPosition = i;
		}

		// if there is an available position, add a new editor
		// otherwise, just leave this field as is
		lastPosition++;
		// With all 50 slots filled no blank editor is added, so no more values can be entered.
		if (lastPosition < fields.length) {

			if (vocabulary == true) {
				fields [lastPosition] = createEditorVocabField ("");
			} else {
				fields [lastPosition] = createEditorField ("");
			}
			add ((JComponent) fields [lastPosition]);
		}
	}


	/** Returns how many value editors this multi-valued field is allowed to produce */
	public int getValueLimit () {
		return maximumValues;
	}


	/** Overridden to track all the components this can hold and to change the preferred size appropriately. */
	public Component add (Component comp)
	{
		super.add (comp);

		// Each added or removed editor changes the height so that the enclosing scroller sees the
		// new size.
		adjustPreferredSize ();

		// relayout myself
		Container parent = getParent ();
		// While the panel is not yet attached to a parent, only its preferred size is updated.
		if (parent != null) {
			doLayout ();
			parent.doLayout ();
			parentScroller.validate ();
		}

		return comp;
	}


	/** Overridden to track all the edit windows this can hold and to change the preferred size appropriately. */
	public void remove (Component comp)
	{
		super.remove (comp);

		adjustPreferredSize ();

		// relayout
		Container parent = getParent ();
		if (parent != null) {
			doLayout ();
			parent.doLayout ();
			parentScroller.validate ();
		}
	}


	/** Resets the bounds of this panel to display all the components within */
	protected void adjustPreferredSize ()
	{
		int componentCount = getComponentCount ();
		// 20 pixels per editor plus 2 for the border; three editors give 2 + 60 = 62.
		setPreferredSize (new Dimension (getPreferredSize ().width, 2 + (20 * componentCount)));
	}


	/** Returns a new field based on the parameters. */
	protected EditorVocabField createEditorVocabField (String value)
	{
		EditorVocabField toReturn;

		toReturn = new EditorVocabField (editWindow, editable, instanceVocab, associatedField, value, parentScroller);
		toReturn.setMultiValueMember (this);
		toReturn.addItemListener (this);
		toReturn.addFocusListener (this);
		return toReturn;
	}


	/** Returns a new field without the vocabulary. */
	protected EditorField createEditorField (String value)
	{
		EditorField toReturn;

		toReturn = new EditorBasicField (value, parentScroller);
		// Both getValue calls discard their result.
		toReturn.getValue ();
		((EditorBasicField)toReturn).setMultiValueMember (this);
		((JTextField)toReturn).addCaretListener (this);
		((JTextField)toReturn).addFocusListener (this);
		((EditorBasicField)toReturn).getValue ();

		return toReturn;
	}



	/** Implements ItemListener.itemStateChanged */
	public void itemStateChanged (ItemEvent e)
	{
		boolean found = false;

		Object[] selected = e.getItemSelectable().getSelectedObjects ();

		// if the remove entry was chosen, remove that editor
		if (selected != null && selected.length > 0 && selected [0] == EditorVocabField.REMOVE_MULTI) {
			removeEditor ((EditorField)e.getSource ());
		}

		// Runs after every change so that one blank editor is always present for a new value.
		checkEmptyEditor ();
	}


	/** Implements CaretListener.caretUpdate */
	public void caretUpdate (CaretEvent e)
	{
		Object source = e.getSource ();

		// if this is a text field, check to see if it's blank
		if (source instanceof EditorBasicField) {

			EditorBasicField editor = ((EditorBasicField)source);

			// if so, remove this editor b/c the user just wiped out its value
			if (editor.getValue () == null || editor.getValue ().length() == 0) {

				for (int i=0; i < fields.length; i++) {
					if (values [i] != null && editor == fields [i] && values [i].length() > 0) {
						removeEditor (editor);
						break;
					}
				}
			}
		}

		checkEmptyEditor ();
	}


	/** Removes the reference to the specified editor field and moves all the other ones up one slot if possible. */
	protected void removeEditor (EditorField editor)
	{
		boolean found = false;

		for (int i=0; i < fields.length; i++) {

			if (fields [i] == editor) {

				if (fields [i] instanceof JComboBox) {
					((JComboBox)fields [i]).removeItemListener (this);
				} else if (fields [i] instanceof JTextField) {
					((JTextField)fields [i]).removeCaretListener (this);
				}
				remove (((JComponent) fields [i]));

				// Focus moves to the next editor, or to the previous one if there is no next, so
				// it does not fall out of the panel.
				if ((i + 1) < fields.length && fields [i + 1] != null) {
					((JComponent)fields [i + 1]).requestFocus ();
				} else if (i > 0 && fields [i - 1] != null) {
					((JComponent)fields [i - 1]).requestFocus ();
				}

				// signal that values need to be moved to one slot to the left (soon)
				found = true;
			}

			// if we've already found the component...move this value one slot to the left
			if (found && (i + 1) < fields.length) {
				// Once the removed slot is found, each later value and editor moves one slot left,
				// keeping the arrays packed with no gaps. Slot 49 is never cleared by this loop.
				values [i] = values [i + 1];
				values [i + 1] = null;

				fields [i] = fields [i + 1];
				fields [i + 1] = null;
			}
		}
	}


	/** Checks to see if one of the fields is empty and adds a blank field to the list if not.  Ensures that even if the last one has a value, a blank is added. */
	protected void checkEmptyEditor ()
	{
		boolean foundEmpty = false;
		int newPosition = -1;

		for (int i=0; i < fields.length; i++) {
			if (fields [i] != null) {
				String value = fields [i].getValue();
				// Only non-empty text is copied back; an empty editor keeps its old values entry,
				// and that old value can show up again in generateString.
				if (value.length() > 0) {
					values [i] = fields [i].getValue ();
				} else {
					foundEmpty = true;
				}
			} else {
				if (newPosition == -1)
					newPosition = i;
			}
		}

		// if there wasn't an empty editor, add a new one
		if (foundEmpty == false && newPosition >= 0) {
			if (vocabulary == true) {
				fields [newPosition] = createEditorVocabField ("");
			} else {
				fields [newPosition] = createEditorField ("");
			}
			add ((JComponent) fields [newPosition]);
		}
	}


	/** Parses the string passed in and fills the values array properly.  Assumes no removal has occured. */
	protected void parseValues (String value)
	{
		// Semicolon separated; each part is trimmed and anything after the 50th part is dropped. A
		// null value throws here.
		StringTokenizer token = new StringTokenizer (value, ";");

		for (int i=0; i < values.length; i++) {

			if (token.hasMoreTokens ()) {
				// A part that is all spaces becomes an empty string, which createFields skips.
				values [i] = token.nextToken ().trim ();
			} else {
				values [i] = null;
			}
		}
	}


	/**
	 * Generates a String that is appropriate for a multi-valued string
	 * field.  Includes the appropriate separator.
	 */
	protected String generateString ()
	{
		StringBuffer toReturn = new StringBuffer();

		// get the correct values out of the fields
		for (int i=0; i < values.length; i++) {
			if (fields [i] != null) {
				// Editor text overrides the stored values, including empty text, so cleared
				// editors drop out of the result.
				values [i] = fields [i].getValue ();
			}
		}

		for (int i=0; i < values.length; i++) {
			if (values [i] == null || values [i].length() <= 0) {
				continue;
			}
			if (toReturn.length() > 0) {
				// The separator is written as " ; ", so "a;b" read in comes back out as "a ; b"
				// and hasValueChanged reports true.
				toReturn.append (" ; ");
			}
			toReturn.append (values [i]);
		}

		return (toReturn.toString());
	}


	/** Implements FocusListener.focusGained */
	public void focusGained (FocusEvent e)
	{
		lastFocusGain = e.getSource ();
		updateBorder (true);
	}


	/** Implements FocusListener.focusLost */
	public void focusLost (FocusEvent e)
	{
		Object source = e.getSource ();

		// Clears the border only when the component that lost focus is the last one to gain it, or
		// is a child of that component.
		if (e.getSource () == lastFocusGain)
			updateBorder (false);

		// possible source is a component living within me
		if (source instanceof Component) {
			Component comp = (Component) source;
			Container parent = comp.getParent ();

			if (parent == lastFocusGain)
				updateBorder (false);
		}
	}


	/** Updates the border to be consistent with other border behavior. */
	public void updateBorder (boolean focused)
	{
		if (focused) {
			setBorder (FOCUS_BORDER);
		} else {
			setBorder (NORMAL_BORDER);
		}
	}


	/** Returns how many of the values have String values associated with them. */
	public int getValueCount ()
	{
		int toReturn = 0;

		for (int i=0; i < values.length; i++) {
			if (!(values [i] == null || values [i].length() <= 0))
				toReturn++;
		}
		return toReturn;
	}


	/** Indicates whether or not the field is filled in properly */
	public boolean isValueAcceptable ()
	{
		boolean good = true;

		// only checked when the field is editable and in vocabulary-mode
		if (editable == true && vocabulary == true) {
			for (int i=0; i < values.length; i++) {
				good = isSpecificValueAcceptable (i);
				if (good == false)
					return good;
			}
		}

		return good;
	}


	/**
	 * Indicates whether or not the value at a position is acceptable
	 *
	 * @param index		The position to check (0 - values.length - 1);
	 *
	 * @return	True if the value is blank, there is no vocabulary, or the value is in the vocabulary
	 */
	public boolean isSpecificValueAcceptable (int index)
	{
		boolean good = true;

		if (vocabulary == true && !(values[index] == null || values[index].length() <= 0)) {
			for (Enumeration en = instanceVocab.elements(); en.hasMoreElements();) {
				// Exact, case-sensitive equals against each vocabulary entry; blank values always
				// pass.
				good = en.nextElement().equals (values [index]);
				if (good)
					break;
			}
		}

		return good;
	}


	/** Returns the value of a specific field or null if there is not one at that location. */
	public String getSpecificValue (int index)
	{
		// The upper bound is maximumValues, which equals the array length unless it is changed.
		if (index < 0 || index >= maximumValues || values [index] == null) {
			return null;
		}

		return values [index];
	}


	/** Returns the combined value of all the fields */
	public String getValue ()
	{
		return generateString ();
	}


	/** Does nothing for a multi-valued field. */
	public void updateValues (Object toSelect)
	{
	}


	/** Indicates whether the value has been changed since the dialog started. */
	public boolean hasValueChanged ()
	{
		// Throws if startingValue is null.
		return !startingValue.equals (getValue());
	}
}
