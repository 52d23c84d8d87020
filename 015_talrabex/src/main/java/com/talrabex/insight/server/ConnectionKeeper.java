/*
 * Sends periodic keep-alive messages over an object stream from its own thread until a final
 * success or failure message ends the exchange. While currentMessage is 0, run writes a keep-alive
 * about every two seconds. sendFailure sets currentMessage to -1, so run writes the failure
 * message on its next beat. sendSuccess writes the success message itself. Both send methods then
 * poll finalMessageSent until the final message is out.
 */
package com.talrabex.insight.server;

import java.io.ObjectOutputStream;

public class ConnectionKeeper extends Thread
{
	protected boolean stillKeepAlive = true;

	protected boolean finalMessageSent = false;

	protected ObjectOutputStream oos;

	/**
	 * Guards oos and currentMessage so that keep-alive writes from run and the success write from
	 * sendSuccess never interleave on the stream.
	 */
	protected Object lockObject = new Object();
	
	/**
	 * 0 means keep-alive, -1 means run sends a failure and stops, and 1 (set by sendSuccess) makes
	 * run write nothing.
	 */
	protected int currentMessage = 0;

	public ConnectionKeeper(ObjectOutputStream oos)
	{
		super("ConnectionKeeper");
		debugOut("in constructor.", 3);
		this.oos = oos;
	}

	public void run()
	{
		while (stillKeepAlive)
		{
			try {			
				// The sleep is taken outside the lock, so the send methods can change
				// currentMessage between beats.
				sleep(2000);
			} catch (Exception e) {}
				
			try {				
				synchronized (lockObject) {				
					if(!finalMessageSent) {				
						KeepAliveMessage message = new KeepAliveMessage();						
						if (currentMessage == 0) {
							// keep alive message
							message.setKeepAlive();
							oos.writeObject(message);
							oos.flush();
							stillKeepAlive = true;
						}
						else if (currentMessage == -1) {
							// failure message
							debugOut("sendFailure.", 3);
							message.setFailure();
							oos.writeObject(message);
							oos.flush();
							stillKeepAlive = false;
							finalMessageSent = true;						
						}
					}
				}
				
			} catch (Exception e) {
				// A write error ends the loop and sets finalMessageSent, which releases any caller
				// blocked in waitUntilFinalMessageIsSent.
				debugOut("Exception in run(): "+e, 2);				
				stillKeepAlive = false;
				finalMessageSent = true;			
			} 
		}
	}

	public synchronized void sendSuccess()	{
		try {
			synchronized(lockObject) {				
				currentMessage = 1;			
				KeepAliveMessage message = new KeepAliveMessage();
				debugOut("sendSuccess.", 3);
				message.setSuccess();
				// Written directly rather than by run().
				oos.writeObject(message);			
				oos.flush();
				stillKeepAlive = false;
				finalMessageSent = true;
			}
			waitUntilFinalMessageIsSent();
			
		} catch (Exception e) {
			debugOut("Exception in sendSuccess(): "+InsightUtilities.getStackTrace(e), 2);				
			stillKeepAlive = false;
			finalMessageSent = true;			
		}		
	}

	public synchronized void sendFailure()
	{
		try {
			synchronized(lockObject) {				
				currentMessage = -1;
			}
			// Returns only after run picks up -1 on its next beat, roughly two seconds later, or
			// after a write error.
			waitUntilFinalMessageIsSent();			
			
		} catch (Exception e) {
			debugOut("Exception in sendFailure(): "+InsightUtilities.getStackTrace(e), 2);
			stillKeepAlive = false;
			finalMessageSent = true;			
		}		
	}

	public synchronized void sendKeepAlive()
	{
		try {
			synchronized(lockObject) {				
				currentMessage = 0;
			}
		} catch (Exception e) {
			debugOut("Exception in sendKeepAlive(): "+InsightUtilities.getStackTrace(e), 2);
			stillKeepAlive = false;
			finalMessageSent = true;			
		}		
	}

	protected void waitUntilFinalMessageIsSent()
	{
		// Polls every 200 ms on the calling thread; this loops until run, sendSuccess or an
		// exception handler sets finalMessageSent.
		while (!finalMessageSent)
		{
			try {
				sleep(200);
			} catch (Exception e) {}
		}
	}

	public static void debugOut(String msg)
	{
		debugOut(msg, 3);
	}

	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("ConnectionKeeper: " + msg, debugLevel);
	}
}
