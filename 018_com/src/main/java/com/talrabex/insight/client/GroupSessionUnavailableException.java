/*
 * A checked exception for unavailable group sessions that can carry a Vector of failed sessions;
 * the field stays null until setFailedSessions, and getFailedSessions returns the same reference.
 */
package com.talrabex.insight.client;

import java.util.Vector;

/**
 * Exception class for signaling that group session(s) are unavailable.
 *
 */

public class GroupSessionUnavailableException extends Exception
{
	protected Vector failedSessions;

	public GroupSessionUnavailableException()
	{
		super();
	}

	public GroupSessionUnavailableException( String message )
	{
		super( message );
	}

	public void setFailedSessions(Vector _failedSessions)
	{
	    failedSessions = _failedSessions;
    }

    public Vector getFailedSessions()
    {
        return failedSessions;
    }
}
