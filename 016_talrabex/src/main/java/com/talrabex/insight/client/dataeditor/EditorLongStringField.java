package com.talrabex.insight.client.dataeditor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextArea;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.StringTokenizer;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/** A scrolling multi-line field editor used in DataEditor. */
public class EditorLongStringField extends JScrollPane implements EditorField, FocusListener
{
	/** Normal empty border */
	public static final Border NORMAL_BORDER = new CompoundBorder (new MatteBorder (1, 1, 1, 1, CollectionConfiguration.TEXT_COLOR), new MatteBorder (2, 2, 2, 2, CollectionConfiguration.WINDOW_BACKGROUND));

	/** Border when focus is gained */
	public static final Border FOCUS_BORDER = new CompoundBorder (new MatteBorder (1, 1, 1, 1, CollectionConfiguration.HIGHLIGHT_COLOR), new MatteBorder (2, 2, 2, 2, CollectionConfiguration.WINDOW_BACKGROUND));

	/** The field value when the editor was initially opened. */
	protected String startingValue;

	/** The associated textarea within this scroller */
	protected FocusableTextArea textArea;

	/** The scroller to which this field needs to add the focused editor to keep it visible */
	protected JScrollPane parentScroller;


	/** Instantiates a new field */
	public EditorLongStringField (String value, JScrollPane scroller)
	{
		parentScroller = scroller;
		startingValue = value;

		setBorder (NORMAL_BORDER);
		// The 5 rows and 5 columns only set a minimum preferred size; word wrapping set below
		// controls the actual layout.
		textArea = new FocusableTextArea (value, 5, 5);
		textArea.select (0, 0);
		textArea.setLineWrap (true);
		textArea.setWrapStyleWord (true);
		textArea.setForeground (CollectionConfiguration.TEXT_COLOR);
		textArea.setBackground (CollectionConfiguration.WINDOW_BACKGROUND);
		textArea.setFont (CollectionConfiguration.BUTTON_FONT);
		textArea.setSelectionColor (CollectionConfiguration.HIGHLIGHT_COLOR);
		textArea.setSelectedTextColor (CollectionConfiguration.WINDOW_BACKGROUND);
		textArea.setCaretColor (CollectionConfiguration.TEXT_COLOR);
		textArea.addFocusListener (this);

		// Scroll steps use the shared collection speed so this pane scrolls like the others.
		getVerticalScrollBar ().setUnitIncrement (CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

		setViewportView (textArea);
		validate ();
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
		textArea.selectAll ();

		// scroll to this rectangle
		JViewport vp = parentScroller.getViewport ();
		Rectangle r = getBounds ();
		// The field's bounds are already in the parent view's coordinates, so only the scroll
		// offset and a 5 pixel margin are subtracted; the 10 added to height gives 5 pixels below
		// as well.
		r.y -= vp.getViewPosition ().y + 5;
		r.height += 10;
		vp.scrollRectToVisible (r);
		setBorder (FOCUS_BORDER);
	}


	/** Called when the focus leaves a field. */
	public void focusLost (FocusEvent e)
	{
		textArea.select (0, 0);
		setBorder (NORMAL_BORDER);
	}


	/** Implements EditorField.getValue */
	public String getValue () {
		return textArea.getText ();
	}


	/** Indicates whether the value has been changed since the dialog started. */
	public boolean hasValueChanged ()
	{
		return !getValue().equals (startingValue);
	}


	/** Replaces the value in this field and selects it. */
	public void updateValues (Object toSelect)
	{
		textArea.setText((String) toSelect);
		textArea.selectAll();
	}


	/**
	 * JScrollPane never calls this, and FocusableTextArea builds its own document, so
	 * NoTabDocument does not affect this field's text.
	 */
	protected Document createDefaultModel ()
	{
		return (new NoTabDocument ());
	}


	/** A plain document that strips tab characters from inserted text. */
	static class NoTabDocument extends PlainDocument
	{
		public void insertString (int offset, String text, AttributeSet attributes) throws BadLocationException
		{
			// Null input inserts nothing.
			if (text == null) {
				return;
			}
			try {
				String toInsert = "";
				// Tabs are removed by joining the text between them; all-tab text inserts an empty
				// string.
				StringTokenizer tokenizer = new StringTokenizer (text, "\t");
				while (tokenizer.hasMoreTokens()) {
					toInsert = toInsert + tokenizer.nextToken();
				}
				super.insertString (offset, toInsert, attributes);

			} catch (NumberFormatException nfexc) {
				return;
			}
		}
	}
}
