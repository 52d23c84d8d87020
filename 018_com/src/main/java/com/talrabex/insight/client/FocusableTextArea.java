package com.talrabex.insight.client;

import java.awt.event.FocusEvent;

import javax.swing.JTextArea;

/**
 * Somewhat like a FocusableTextField.
 * <P>
 */
public class FocusableTextArea extends JTextArea
{

	// Class Methods

	/**
	 * Constructor
	 */
	public FocusableTextArea()
	{
		super();
	}

	/**
	 * Constructor
	 *
	 * @param _text
	 */
	public FocusableTextArea(String _text)
	{
		super(_text);
		// Puts the caret at the start so the beginning of long text is what shows.
		setCaretPosition(0);
	}

	/**
	 * Constructor
	 *
	 * @param _text
	 * @param _rows
	 * @param _columns
	 */
	public FocusableTextArea(String _text, int _rows, int _columns)
	{
		super(_text, _rows, _columns);

		setCaretPosition(0);
	}

	/**
	 * False leaves Tab and Shift-Tab to the normal focus traversal.
	 */
	public boolean isManagingFocus()
	{
		return(false);
	}

	/**
	 * Override JTextArea requestFocus with a method makes an
	 * env event indicating that the container has gained focus,
	 * it doesn't fire up a caret.
	 */
	public void requestFocus()
	{
		super.requestFocus();
		// Also sends a focus-gained event with the parent as source, so the container reacts as
		// though it had focus.
		dispatchEvent(new FocusEvent(getParent(), FocusEvent.FOCUS_GAINED, false));
	}

	public void setText(String _text)
	{
		super.setText(_text);
		// Text is always shown from its start after being replaced.
		setCaretPosition(0);
	}
}//end class FocusableTextArea
