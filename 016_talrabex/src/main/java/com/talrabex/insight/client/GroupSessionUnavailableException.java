/*
 * A checked exception that can carry a Vector of failed sessions along with its message. The
 * vector stays null until setFailedSessions is called.
 */
package com.talrabex.insight.client;

import java.util.Vector;

//====================================================================
// CLASS: GroupSessionUnavailableException
//====================================================================

public class GroupSessionUnavailableException extends Exception
{
	//----------------------------------------------------------------
	// CONSTRUCTOR: GroupSessionUnavailableException
	//----------------------------------------------------------------

	public GroupSessionUnavailableException()
	{
		super();
	}

	public GroupSessionUnavailableException(String message)
	{
		super(message);
	}


	// ---  failedSessions  --------------------------------------

	protected Vector failedSessions;

	/**
	 * Stores the reference it is given, so later changes to that Vector show through
	 * getFailedSessions.
	 */
	public void setFailedSessions(Vector sessions)
	{
		failedSessions = sessions;
	}

	public Vector getFailedSessions()
	{
		return failedSessions;
	}
}
