/*
 * Checked exception with an optional description, plus static debug helpers that tag this class's
 * log messages.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

public class InvalidTransmissionException extends Exception
{
	public static void debugOut(String str) { debugOut(str, Debug.MEDIUM); }
	public static void debugOut(String str, int level) { Debug.debugOut("InvalidTransmissionExc: " + str, level); }
	
	public InvalidTransmissionException() {
		super();
	}
	
	public InvalidTransmissionException(String description) {
		super(description);

	}
}
