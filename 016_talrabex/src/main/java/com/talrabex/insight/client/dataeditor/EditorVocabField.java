package com.talrabex.insight.client.dataeditor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightSmartClient;

import java.awt.Insets;
import java.awt.Point;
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
 * Used to provide an drop-down with vocabulary entries as a field
 * editor. The item can be set to be editable in which case the user can
 * type in new value or delete listed values.
 */
public class EditorVocabField extends JComboBox implements ActionListener, EditorField, FocusListener, ItemListener
{
    /**
     * Config constant for regular border for the field
     */
    public static final Border NORMAL_BORDER = new MatteBorder(1, 1, 1, 1, CollectionConfiguration.TEXT_COLOR);

    /**
     * Config constant for the focus border for the field
     */
    public static final Border FOCUS_BORDER = new MatteBorder(1, 1, 1, 1, CollectionConfiguration.HIGHLIGHT_COLOR);

    /**
     * Config constant for multivalue border for the field
     */
    public static final Border MULTI_BORDER = EditorBasicField.MULTI_BORDER;

    /**
     * Config constant for the insets for the field
     */
    public static final Insets INSETS = new Insets(0, 2, 0, 2);

    /**
     * Config constant to display the action to remove a value from
     * the vocabulary
     */
    public static final String REMOVE_VOCAB = new String("[Remove selected from vocab]");

    /**
     * Config constant to display the action to remove a multi value row
     */
    public static final String REMOVE_MULTI = new String("[Remove this value]");

    /**
     * Flag to indicate if the field should be editable or not
     */
    protected boolean editable = false;

    /**
     * The field associated with this editor
     */
    protected Field associatedField = null;

    /**
     * The starting value for this editor field or null
     */
    protected String startingValue = null;

    /**
     * The previous selected value
     */
    protected String previousSelected = null;

    /**
     * The vocabulary to use for this editor field
     */
    protected Vector instanceVocab = null;

    /**
     * The combo box editor portion of the combo box
     */
    protected ComboBoxEditor comboBoxEditor = null;

    /**
     * The editor associated with this combo box or null if not editable
     */
    protected JTextField editor = null;

    /**
     * The button that launches the pull down menu
     */
    protected JButton arrowButton = null;

    /**
     * Reference back up to the scroller used for a larger edit form
     * This is then used to ensure the object is visible on the
     * scroller portion when the field has focus
     */
    protected JScrollPane parentScroller = null;

    /**
     * Flag to indicate if this editor field is acting as a row/multi-value member
     * of a multi-value field
     */
    protected boolean multiValueMember = false;

    /**
     * If this is acting as a multi-value field, this set the reference to the copy of the
     * multi-value controller for this document edit
     */
    protected EditorFieldMultiValue efmv;

    /**
     * The edit window associated with this editor field
     */
    protected EditorWindow editWindow;

    /**
     * Constructor that sets up an instance of this combo box
     *
     * @param	thisWindow	the parent Dialog for all popups
     * @param	editable	flag whether the set item is editable
     * @param	vocab	the starting vocabulary for the item
     * @param	thisVocabField	the Field that this entry is an editor for or null
     * @param	startingVocab	the starting value for this combo box
     * @param	parentScroller	the master scroller for the EditWindow
     */
    public EditorVocabField(EditorWindow thisWindow,
                            boolean editable,
                            Vector vocab,
                            Field thisVocabField,
                            String startingVocab,
                            JScrollPane parentScroller)
    {
        editWindow = thisWindow;
        associatedField = thisVocabField;
        this.parentScroller = parentScroller;
        this.editable = editable;
        this.instanceVocab = vocab;
        startingValue = startingVocab;
        super.setEditable(editable);

        setBorder(NORMAL_BORDER);
        setForeground(CollectionConfiguration.TEXT_COLOR);
        setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        setFont(CollectionConfiguration.BUTTON_FONT);

        if (editable)
        {
            comboBoxEditor = getEditor();
            // The editable combo's default editor component is assumed to be a JTextField. A
            // custom editor of another type would fail this cast.
            editor = (JTextField) comboBoxEditor.getEditorComponent();
            // Clearing the selection keeps the text from starting out highlighted. It is selected
            // on focus gain and cleared again on focus loss.
            editor.select(0, 0);
            editor.addFocusListener(this);
            editor.setForeground(CollectionConfiguration.TEXT_COLOR);
            editor.setFont(CollectionConfiguration.BUTTON_FONT);
            editor.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
            editor.setSelectedTextColor(CollectionConfiguration.WINDOW_BACKGROUND);
            editor.setSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);
            editor.setCaretColor(CollectionConfiguration.TEXT_COLOR);

            // Only editable fields listen for selection changes, because only they offer the
            // remove-from-vocabulary action.
            addItemListener(this);
        }
        else
        {
            getUI();
        }

        updateValues(startingValue);
    }

    /**
     * Listeners are forwarded to the text editor and arrow button because they, not the combo
     * itself, receive focus. This method also runs from the superclass constructor, before these
     * fields are assigned, so the null checks are required.
     */
    public void addFocusListener(FocusListener fl)
    {
        super.addFocusListener(fl);

        if (editor != null)
        {
            editor.addFocusListener(fl);
        }

        if (arrowButton != null)
        {
            arrowButton.addFocusListener(fl);
        }
    }

    /**
     * Method for the listener interface to see if the
     * vocab changes
     *
     * @param	ie	the event that caused the method to be called
     */
    public void itemStateChanged(ItemEvent ie)
    {
        boolean banked = false;
        Object []selections = ie.getItemSelectable().getSelectedObjects();
        if (selections != null && selections.length > 0)
        {
        	// The sentinel is matched by reference, which works because the same REMOVE_VOCAB
        	// instance is the one inserted into the list. A typed string with equal text is a
        	// different object and does not trigger removal.
        	if (selections[0] == REMOVE_VOCAB)
        		removeVocab(previousSelected);
        	else
        		previousSelected = (String) selections[0];
        }
    }

    /**
     * Wrapper method that a physically removes an entry from the vocabulary. Once done
     * that item is removed from any instance list item and a call is made for this entry
     * to be removed from the vocabulary on the server
     *
     * @param vocabEntry	The vocabulary entry to remove
     *
     */
    protected void removeVocab(String vocabEntry)
    {
        //  Attempt the remove:
        if (vocabEntry != null && instanceVocab != null)
        {
        	// Only the local list is edited first; the server is then told to drop the same entry
        	// for this field's table and column.
        	instanceVocab.removeElement(vocabEntry);

        	// A new client connection is opened for each removal and closed right after the
        	// request.
        	InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, editWindow.getCurrentObjectKey());
        	isc.removeVocabulary(associatedField.tableName, associatedField.fieldName,
        						 vocabEntry, editWindow.getCurrentObjectKey());
        	isc.closeConnections();

        	// After removal the field is cleared to the empty string, which is not in the
        	// vocabulary, so "" is added back as the top value row.
        	updateValues("");
        }
    }

    /**
     * Implemented to satisfy the FocusListener's interface. This method
     * basically takes care of updating the border
     *
     * @param	fe	the event that caused this method to be called
     */
    public void focusLost(FocusEvent fe)
    {
        updateBorder(false);
        if (editor != null)
        {
            editor.select(0,0);
        }
    }

    /**
     * Implemented to satisfy the FocusListener's interface. Within this
     * method, there is code to try and ensure that the component
     * (on the scrolled parent component panel) is considered to be
     * visible
     *
     * @param	fe	the event that caused this method to be called
     */
    public void focusGained(FocusEvent fe)
    {
        updateBorder(true);
        if (editor != null)
        {
            editor.selectAll();
        }

        // parentScroller must be non-null, or gaining focus throws.
        JViewport vp = parentScroller.getViewport();
        Rectangle rect = this.getBounds();
        Point p = SwingUtilities.convertPoint(this, 0, 0,
                                              vp.getView());
        // This offsets the rectangle 5 pixels above the field. With the height increase of 10,
        // that leaves a 5-pixel margin above and below, so the field is not scrolled flush to the
        // viewport edge.
        rect.y = p.y - (vp.getViewPosition().y + 5);
        rect.height += 10;
        vp.scrollRectToVisible(rect);
    }

    /**
     * Method that takes care of adjusting this field's border color based on if the item
     * is receiving focus or not. Only applies to editable fields that are not
     * multi-value members.
     *
     * @param	grabbingFocus	flag whether focus is being received or lost
     */
    protected void updateBorder(boolean grabbingFocus)
    {
        if (!multiValueMember)
        {
            // A non-editable field keeps NORMAL_BORDER regardless of focus.
            if (editor != null)
            {
                if (grabbingFocus)
                    setBorder(FOCUS_BORDER);
                else
                    setBorder(NORMAL_BORDER);
            }
        }
        else
        {
            // Multi-value rows drop the outer border and mark only the arrow button instead.
            setBorder(null);
            if (this.arrowButton != null)
            {
                arrowButton.setBorder(MULTI_BORDER);
            }
        }
    }

    public boolean isValueAcceptable()
    {
    	String value = getValue();
    	// This is true only for exact matches in the vocabulary. Typed text not in the list, and
    	// the empty string, are rejected.
    	return instanceVocab.contains(value);
	}

    public String getValue()
    {
        if (editor != null)
        {
            // Editable fields report the typed text, which may not be in the vocabulary.
            // Non-editable fields return the selected item, which can be null.
            return editor.getText();
        }
        else
        {
            return (String) getSelectedItem();
        }
    }


    public boolean hasValueChanged()
    {
        // A null value, as when nothing is selected in a non-editable field, counts as changed.
        String value = getValue();
        return (value == null || ! value.equals(startingValue) );
    }

    public void setMultiValueMember(EditorFieldMultiValue efmv)
    {
        this.efmv = efmv;
        // Passing null turns multi-value mode off. The list is then rebuilt so the REMOVE_MULTI
        // row is added or removed to match.
        this.multiValueMember = (this.efmv != null);
        updateBorder(false);
        updateValues(null);
    }

    public void updateValues(Object toSelect)
    {
    	Object selected = toSelect;
    	// A null argument keeps the current selection. This is how setMultiValueMember refreshes
    	// the list without changing the value.
    	if (selected == null)
        {
            selected = getSelectedItem();
        }

        updatePullDown(selected);

        // This keeps the selected value visible even when it is not in the vocabulary, such as a
        // typed value or the starting value. It goes in at index 0 so it sits above the vocabulary
        // entries.
        if (! instanceVocab.contains(selected))
        {
        	insertItemAt(selected, 0);
        }

        if (editable)
        {
        	// Action entries are prepended after the value row, so the final order is
        	// REMOVE_MULTI, REMOVE_VOCAB, any out-of-vocabulary value, then the vocabulary.
        	insertItemAt(REMOVE_VOCAB, 0);
        }

        if (multiValueMember)
        {
        	insertItemAt(REMOVE_MULTI, 0);
        }

        // Selection comes last, after every insert, so the chosen value is the one shown. The
        // action rows inserted above it never become the selection here.
        setSelectedItem(selected);
    }

    protected void updatePullDown(Object toSelect)
    {
    	// The list is rebuilt from instanceVocab on every call, so entries removed from the shared
    	// Vector disappear here too. The toSelect argument is not used.
    	removeAllItems();
        for (int i=0; i < instanceVocab.size(); i++)
        {
        	insertItemAt(instanceVocab.elementAt(i), i);
        }
    }

    public String toString()
    {
    	return "EditorVocabField [Starting = " + startingValue + "; Value = " + this.getValue() + "]";
	}

    /**
     * To debug messages, pipe the string
     * through here before sending to Debug.debugOut
     *
     * @param	s		The message to log
     */
    public static void debugOut(String s)
    {
    	debugOut(s, Debug.MEDIUM);
    }

    /**
     * To debug messages, pipe the string
     * through here before sending to Debug.debugOut
     *
     * @param	s		The message to log
     * @param	level	The level to log this message at
     */
    public static void debugOut(String s, int level)
    {
        Debug.debugOut("EditorVocabField: " + s, level);
    }

}
