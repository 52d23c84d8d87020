/*
 * Holds the outcome of validating one FormElement: an error flag plus three optional texts, one
 * each for the error, an instruction and an inline note. A new result is not an error. Each
 * setError call marks it as an error and replaces all three texts.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.server.Debug;

/**
* The Insight Media Editor provides editor interface components.
*
*/

public class FormSingleValidation
{
	public static void debugOut(String message) { debugOut(message, 2); }
	public static void debugOut(String message, int level) { Debug.debugOut("FormSingleValidation: " + message, level); }

	protected FormElement element = null;
	protected boolean isError = false;
	protected String error = null;
	protected String instruction = null;
	protected String inline = null;

	public FormSingleValidation(FormElement element)
	{
		this(element, false, null, null, null);
	}
	
	public FormSingleValidation(FormElement element, boolean isError, String error, String instruction, String inline)
	{
		this.element = element;
		this.isError = isError;
		this.error = error;
		this.instruction = instruction;
		this.inline = inline;
	}
	
	public FormElement getElement() { return element; }
	public String getError() { return error; }
	public String getInstruction() { return instruction; }
	public String getInline() { return inline; }
	
	public boolean isError() { return isError; }
	
	public void setError() { setError(null, null, null); }
	/**
	 * The instruction text doubles as the inline text, so setError(e, i) is the same as
	 * setError(e, i, i).
	 */
	public void setError(String error, String instruction) { setError(error, instruction, instruction); }
	public void setError(String error, String instruction, String inline)
	{
		isError = true;
		this.error = error;
		this.instruction = instruction;
		this.inline = inline;
	}
	
	/**
	 * True only for an error that carries at least one text. The bare setError() marks an error
	 * but leaves this false, because all three texts stay null.
	 */
	public boolean isSet() { return (isError && (error != null || instruction != null || inline != null)); }
	
	public String toString()
	{
		return "FormSVal [" + isError + "; " + error + "]";
	}
}
