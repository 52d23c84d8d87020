package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;

/**
 * A media ticket with a validity duration and a maximum resolution.
 *
 */

public class MediaTicket
	implements MediaSecurityConstants
{

	//----------------------------------------------------------------------
	// Debug functions
	//----------------------------------------------------------------------

	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut(String s, int dbgLvl)
	{
		Debug.debugOut("MediaTicket: " + s, dbgLvl);
	}

	//----------------------------------------------------------------------
	// Implementation Members
	//----------------------------------------------------------------------

	protected String ticket = "";
	protected long durationMs;
	protected int maxRes = 0;
	protected long timeStamp = System.currentTimeMillis();

	//----------------------------------------------------------------------
	// Construction
	//----------------------------------------------------------------------

	/**
	 * Constructor for class MediaTicket, instantiates a media ticket object.
	 *
	 * @param ticket            ticket
	 * @param durationMinutes   duration for which the ticket is valid in minutes
	 * @param maxRes            max resolution that this ticket will serve
	 *
	 */
	public MediaTicket(String ticket, int durationMinutes, int maxRes)
	{
		this.ticket = ticket;
		durationMs = durationMinutes * 60L * 1000;  // convert minutes to milliseconds
		this.maxRes = maxRes;
	}

	//----------------------------------------------------------------------
	// Interface
	//----------------------------------------------------------------------

	/**
	 * Returns the ticket
	 *
	 */
	public String getTicket()
	{
		return ticket;
	}
	/**
	 * Returns the duration specified by this ticket
	 *
 	 */
	public long getDuration()
	{
		return durationMs;
	}

	/**
	 * Returns the maximum resolution based upon this ticket
	 *
 	 */
	public int getMaxRes()
	{
		return maxRes;
	}

	/**
	 * Returns whether the ticket has not yet expired
	 *
	 */
	public boolean isTicketValid()
	{
		boolean result = ((timeStamp + durationMs) >= System.currentTimeMillis());
		return result;
 	}

	public String toString()
	{
        String s = "MTicket [ticket: " + getTicket() + ", duration: " + getDuration() + "ms, max res: " + getMaxRes() + "]";
		return s;
	}
}
