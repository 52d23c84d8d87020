package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.server.Debug;

/** A <b>FormSingleValidation</b> is a set of errors for a FormElement. */
public class FormSingleValidation {

	// Debug stuff.
	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}
	public static void debugOut(String s, int level) {
		Debug.debugOut("FormSingleValidation: " + s, level);
	}

	protected FormElement element = null;
	protected boolean isError = false;
	protected String error = null;
	protected String instruction = null;
	protected String inline = null;

	/** FormSingleValidation constructor */
	public FormSingleValidation(FormElement element) {
		// Builds a result that is not an error and has no messages.
		this(element, false, null, null, null);
	}

	/** FormSingleValidation constructor */
	public FormSingleValidation(FormElement element, boolean isError, String error, String instruction, String inline) {
		this.element = element;
		this.isError = isError;
		this.error = error;
		this.instruction = instruction;
		this.inline = inline;
	}

	/** getElement - Returns the <b>FormElement</b> */
	public FormElement getElement() { return element; }

	/** getError - Returns the error message. */
	public String getError() { return error; }

	/** getInstruction - Returns the instruction string */
	public String getInstruction() { return instruction; }

	/** getInline - Returns the inline instruction */
	public String getInline() { return inline; }

	/**
	 * Returns <b>true</b> if an error has been set.
	 */
	public boolean isError() { return isError; }

	/**
	 * Sets this as an error.
	 */
	public void setError() {
		// Marks this as an error with no messages, so isSet still returns false.
		setError(null, null, null);
	}

	/**
	 * Sets this as an error with the given error and instruction; the
	 * instruction is also used as the inline instruction.
	 */
	public void setError(String error, String instruction) {
		setError(error, instruction, instruction);
	}

	/**
	 * Sets this as an error with the given error, instruction, and inline
	 * instruction.
	 */
	public void setError(String error, String instruction, String inline) {
		this.isError = true;
		this.error = error;
		this.instruction = instruction;
		this.inline = inline;
	}

	/**
	 * Returns <b>true</b> if this is an error and any of the messages have been set.
	 */
	public boolean isSet() {
		// Being flagged as an error is not enough; at least one message must also be present.
		return (isError &&
		       (error != null || instruction != null || inline != null));
	}

	/**
	 * Shows only the error flag and the error message, for debug output.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("FormSVal [");
		buf.append(isError).append("; ").append(error);
		buf.append("]");

		return buf.toString();
	}
} // End class FormSingleValidation
