/*
 * Result of validating one FormElement: an error flag plus up to three messages, namely error
 * text, instruction and inline text. The one-argument constructor gives a passing result, and each
 * setError overload marks it failed.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.server.Debug;

public class FormSingleValidation
{

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}


	public static void debugOut(String s, int level)
	{
		Debug.debugOut("FormSingleValidation: " + s, level);
	}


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


	public FormElement getElement()
	{
		return element;
	}


	public String getError()
	{
		return error;
	}


	public String getInstruction()
	{
		return instruction;
	}


	public String getInline()
	{
		return inline;
	}


	public boolean isError()
	{
		return isError;
	}


	public void setError()
	{
		setError(null, null, null);
	}


	/**
	 * The instruction is reused as the inline text.
	 */
	public void setError(String error, String instruction)
	{
		setError(error, instruction, instruction);
	}


	public void setError(String error, String instruction, String inline)
	{
		this.isError = true;
		this.error = error;
		this.instruction = instruction;
		this.inline = inline;
	}


	/**
	 * True only for a failure that carries at least one message, so after the no-argument setError
	 * this stays false even though isError is true.
	 */
	public boolean isSet()
	{
		return (isError && (error != null || instruction != null || inline != null));
	}


	/**
	 * Shows only the flag and the error text.
	 */
	public String toString()
	{
		return "FormSVal [" + isError + "; " + error + "]";
	}

}
