package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.server.Debug;

/**
 * This class encapsulates a validation error from a Form.
 *
 */

public class FormSingleValidation
{
	//------------------------------------------------
	// Debugging stuff

	public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }

	public static void debugOut(String msg, int debugLevel)
	{ Debug.debugOut("FormSingleValidation: " + msg, debugLevel); }

	//------------------------------------------------
	// Instance vars

	/** The element associated with this validation error. */
	protected FormElement element = null;

	/** Is this validation an error or a warning? */
	protected boolean isError = false;

	/**
	 * The error message for this elements, suitable for
	 * display in an alert message.
	 */
	protected String error = null;

	/** Line of instructions associated with this element. */
	protected String instruction = null;

	/**
	 * Inline error or instructions text. This is used when
	 * the UI allows for it.
	 */
	protected String inline = null;
	
	//------------------------------------------------
	// Constructor

	/**
	 * Constructor.
	 */
	public FormSingleValidation(FormElement element)
	{ this(element, false, null, null, null); }

	/**
	 * Constructor.
	 */
	public FormSingleValidation(FormElement element, boolean isError, String error,
							   String instruction, String inline)
	{
		this.element = element;
		this.isError = isError;
		this.error = error;
		this.instruction = instruction;
		this.inline = inline;
	}

	//------------------------------------------------
	// Instance methods

	/** Gets the element associated with this object. */
	public FormElement getElement()
	{ return element; }

	/** Gets the error message associated with this object. */
	public String getError()
	{ return error; }

	/** Gets the instruction associated with this object. */
	public String getInstruction()
	{ return instruction; }

	/** Gets the inline text associated with this object. */
	public String getInline()
	{ return inline; }

	/** Returns whether this is an error or a warning. */
	public boolean isError()
	{ return isError; }

	/**
	 * Sets this validation to be an "error" (used as boolean flag only).
	 */
	public void setError()
	{ setError(null, null, null); }

	/**
	 * Sets this validation to be an "error".  The error and instruction fields
	 * are set to the given values.  This is to say, the inline text field is
	 * set to the given instruction.
	 */
	public void setError(String error, String instruction)
	{ setError(error, instruction, instruction); }

	/**
	 * Sets this validation to be an "error".  Also sets the various messages
	 * associated with this object.
	 */
	public void setError(String error, String instruction, String inline)
	{
		isError = true;
		this.error = error;
		this.instruction = instruction;
		this.inline = inline;
	}

	/**
	 * Returns a boolean indicating whether this validation object is set
	 * to "significant" values.  This happens by checking to see if isError is
	 * true, AND that at least one of the 3 string values is not null.
	 */
	public boolean isSet()
	{
		// An error flag with no text counts as not set, and so does a warning with text.
		return (isError && (error != null || instruction != null || inline != null));
	}

	public String toString()
	{
		return "FormSVal [" + isError + "; " + error + "]";
	}
}
