package com.talrabex.insight.client.dataeditor;

import com.talrabex.insight.client.CollectionConfiguration;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/** The basic field editor used in DataEditor. */
public class EditorBasicField extends JTextField implements EditorField, FocusListener
{
	/** Normal empty border */
	public static final Border NORMAL_BORDER = new CompoundBorder (new MatteBorder (1, 1, 1, 1, CollectionConfiguration.TEXT_COLOR),
																   				   new EmptyBorder  (2, 2, 2, 2));

	/** Border when focus is gained */
	public static final Border FOCUS_BORDER = new CompoundBorder (new MatteBorder (1, 1, 1, 1, CollectionConfiguration.HIGHLIGHT_COLOR),
		  														  new EmptyBorder  (2, 2, 2, 2));

	/** Inner border surrounding the text field within a border for multi-value fields */
	public static final Border MULTI_INNER = new CompoundBorder (new MatteBorder (1, 1, 1, 1, CollectionConfiguration.BACKGROUND_COLOR),
																 new MatteBorder (1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));

	/** The border used when in a multi-valued field */
	public static final Border MULTI_BORDER = new CompoundBorder (new MatteBorder   (1, 1, 0, 0, CollectionConfiguration.WINDOW_BACKGROUND),
																  				    MULTI_INNER);

	/** The parent scroll pane */
	protected JScrollPane parentScroller;

	/** The value at startup */
	protected String startingValue;

	/** Whether this field is just a member of a multi-value */
	protected boolean multiValueMember = false;

	/** The editor field multi value parent if this is a multi-value member */
	protected EditorFieldMultiValue efmv;


	/** Instantiates a new field */
	public EditorBasicField (String value, JScrollPane scroller)
	{
		// Five columns only sets the minimum preferred width; the layout can stretch the field.
		super (value, 5);
		// Clears any selection so a freshly built field does not show its text highlighted before
		// it gets focus.
		select (0, 0);

		parentScroller = scroller;
		// Kept for hasValueChanged; a null value here makes that check always report a change.
		startingValue = value;

		setBorder (NORMAL_BORDER);
		setForeground (CollectionConfiguration.TEXT_COLOR);
		setBackground (CollectionConfiguration.WINDOW_BACKGROUND);
		setFont (CollectionConfiguration.BUTTON_FONT);
		setSelectionColor (CollectionConfiguration.HIGHLIGHT_COLOR);
		setSelectedTextColor (CollectionConfiguration.WINDOW_BACKGROUND);
		setCaretColor (CollectionConfiguration.TEXT_COLOR);

		// The field listens to its own focus so the border and the scroll position follow the
		// caret.
		addFocusListener (this);
	}


	/**
	 * Indicates whether or not the field is filled in properly <br>
	 * Always true at this level
	 *
	 * @return	True if this is a valid field.
	 */
	public boolean isValueAcceptable () {
		return true;
	}


	/** Called when focus is gained by the field */
	public void focusGained (FocusEvent e)
	{
		// Multi-value members keep their caret instead of selecting everything, because the parent
		// panel removes or adds editors on each caret move.
		if (multiValueMember == false)
			selectAll ();

		// scroll to this rectangle
		JViewport vp = parentScroller.getViewport ();
		// Only the width and height of these bounds are kept; y is recomputed below in viewport
		// terms.
		Rectangle r = getBounds ();
		// have to convert the coordinates of the field from their value within its parent
		// to their value within the viewport's view
		Point p = SwingUtilities.convertPoint (this, 0, 0, vp.getView ());
		// Puts y 5 pixels above the field's top edge, measured from the current scroll position;
		// the 10 added to height gives 5 pixels of margin above and below.
		r.y = p.y - (vp.getViewPosition ().y + 5);
		r.height += 10;
		vp.scrollRectToVisible (r);

		updateBorder (true);
	}


	/** Called when the focus leaves a field. */
	public void focusLost (FocusEvent e)
	{
		// Drops the selection on exit so only the focused field shows highlighted text.
		select (0, 0);
		updateBorder (false);
	}


	/** Updates the border to be consistent with other border behavior. */
	protected void updateBorder (boolean focused)
	{
		// Members of a multi-value field always use MULTI_BORDER whatever their focus state; the
		// enclosing panel shows focus with its own border.
		if (multiValueMember == false) {
			if (focused) {
				setBorder (FOCUS_BORDER);
			} else {
				setBorder (NORMAL_BORDER);
			}
		} else {
			setBorder (MULTI_BORDER);
		}
	}


	/** Sets whether this field is just a member of a multi-value. */
	public void setMultiValueMember (EditorFieldMultiValue multiEditor)
	{
		efmv = multiEditor;
		// Passing null makes the field standalone again and restores the normal border.
		multiValueMember= efmv != null;
		updateBorder (false);
	}


	/** Implements EditorField.getValue */
	public String getValue () {
		return getText ();
	}


	/** Indicates whether the value has been changed since the dialog started. */
	public boolean hasValueChanged ()
	{
		// A null text never occurs, but a null startingValue always counts as changed.
		return !getValue().equals (startingValue);
	}


	/** Replaces the value in this field and selects it. */
	public void updateValues (Object toSelect)
	{
		// Throws ClassCastException if toSelect is not a String.
		setText((String) toSelect);
		selectAll();
	}


	public String toString ()
	{
		return "EditorBasicField [Starting = " + startingValue +
			"; Value = " + getValue() + "]";
	}
}
