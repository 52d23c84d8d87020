/*
 * Checked exception with an optional message. Its static debugOut helpers add a fixed prefix and
 * log at level 2 unless another level is given.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

public class InvalidTransmissionException
	extends Exception
{
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("InvalidTransmissionExc: " + s, level);
	}

	public InvalidTransmissionException()
	{
		super();
	}

	public InvalidTransmissionException(String s)
	{
		super(s);
	}
}
