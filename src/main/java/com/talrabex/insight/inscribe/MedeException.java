package com.talrabex.insight.inscribe;

/**
 * An error of the Inscribe editor that is shown to the user; its message is a
 * sentence from <code>MedeResources</code>.
 */
public class MedeException extends Exception
{
	public MedeException()
	{
		super();
	}

	public MedeException(String message)
	{
		super(message);
	}

	/**
	 * The message alone, as it is shown in the editor's message dialogs.
	 */
	public String toString()
	{
		// Without a message it falls back to Throwable's text, the class name.
		return (getMessage() != null) ? getMessage() : super.toString();
	}
}
