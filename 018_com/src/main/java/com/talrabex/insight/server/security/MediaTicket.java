package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;

/**
 * A media ticket with a duration and a maximum authorized resolution.
 */
public class MediaTicket
    implements MediaSecurityConstants
{
	protected String ticket        = "";
	protected long   durationMs;
	protected int    maxRes        = 0;
	/**
	 * The validity window starts when the object is constructed, not when the ticket is
	 * registered.
	 */
	protected long   timeStamp     = System.currentTimeMillis();

   //---------------------------------------------------------------------------------//


	/**
	 * Default call to debugOut(String, int) with the priority set to 2. Macro for
	 * <code>debugOut(pData, Debug.MEDIUM)</code>.
	 * 
	 * @param pData The data to debug output.
	 */
	public static void debugOut(String pData) {
	    debugOut(pData, Debug.MEDIUM);
	}


	/**
	 * Prints the supplied data to the server's error log.
	 * 
	 * @param pData The data to debug output.
	 * @param pPriority The priority of the debug data.
	 */
	public static void debugOut(String pData, int pPriority) {
	    Debug.debugOut("MediaTicket: "+ pData, pPriority);
	}


	public MediaTicket(String pTicket, int pDurationMin, int pMaxRes)
	{
		ticket     = pTicket;
		// The product is computed in int before it is widened to long, e.g. 30 min gives 1,800,000
		// ms; above about 35,791 minutes it overflows and goes negative.
		durationMs = pDurationMin * 60 * 1000;
		maxRes     = pMaxRes;
	}

   //---------------------------------------------------------------------------------//


	/**
	 * Returns the value of the field 'ticket'.
	 * 
	 * @return The value of the field 'ticket'.
	 */
	public String getTicket() {
		return ticket;
	}

   //---------------------------------------------------------------------------------//


	/**
	 * Returns the duration of the ticket in milliseconds.
	 * 
	 * @return The duration of the ticket in milliseconds.
	 */
	public long getDuration() {
		return durationMs;
	}

   //---------------------------------------------------------------------------------//


	/**
	 * Returns the value of the field 'maxRes'.
	 * 
	 * @return The value of the field 'maxRes'.
	 */
	public int getMaxRes() {
		return maxRes;
	}

   //---------------------------------------------------------------------------------//


	/**
	 * Returns true if this ticket is still valid. Current time must not be past the originating time plus the duration.
	 * 
	 * @return true if this ticket is still valid.
	 */
	public boolean isTicketValid()
	{
		// Valid up to and including the exact expiry millisecond; a zero or negative duration
		// makes the ticket expire at once.
		return ((timeStamp + durationMs) >= System.currentTimeMillis());
	}

   //---------------------------------------------------------------------------------//


	/**
	 * Returns this MediaTicket as a readable String.
	 * 
	 * @return this MediaTicket as a readable String.
	 */
	public String toString()
	{
		return "MTicket [ticket: "+ getTicket() +", duration: "+ getDuration() +"ms, max res: "+ getMaxRes() +"]";
	}
}
