package com.talrabex.insight.client;

import java.awt.event.FocusEvent;

import javax.swing.JTextArea;

//====================================================================
// CLASS: FocusableTextArea
//====================================================================

public class FocusableTextArea extends JTextArea
{
	//----------------------------------------------------------------
	// CONSTRUCTOR: FocusableTextArea
	//----------------------------------------------------------------

	public FocusableTextArea()
	{
		super();
	}

	public FocusableTextArea(String string)
	{
		super(string);
		// Keeps the view at the start of a long initial text instead of leaving the caret at the
		// end.
		setCaretPosition(0);
	}

	public FocusableTextArea(String string, int rows, int columns)
	{
		super(string, rows, columns);
		setCaretPosition(0);
	}

    /**
     * METHOD: isManagingFocus
     * RETURNS: boolean, always false (the component does not manage focus itself)
     **/
	public boolean isManagingFocus() { return false; }

    /**
     * METHOD: requestFocus
     * USAGE:  Requests focus and then dispatches a focus-gained event
	 *   with the parent as its source.
     **/
	public void requestFocus()
	{
		super.requestFocus();
	    // The event names the parent as its source, so listeners see the container gain focus
	    // after the area's own request.
	    dispatchEvent(new FocusEvent(getParent(), FocusEvent.FOCUS_GAINED));
	}

	public void setText(String text)
	{
		super.setText(text);
		// Every text change resets the caret to the start, so replaced text is always shown from
		// its first character.
		setCaretPosition(0);
	}

}
