/*
 * A background thread that writes a KeepAliveMessage to a shared ObjectOutputStream every two
 * seconds, and ends the exchange with a success or failure message. lockObject serialises stream
 * writes and changes to currentMessage. stillKeepAlive stops the loop, and finalMessageSent blocks
 * further writes and releases waiting callers. sendSuccess writes its own message. sendFailure
 * only sets a flag and then waits for run() to send it, so the thread must be running. Any
 * exception sets both flags and ends the exchange.
 */
package com.talrabex.insight.server;

import java.io.ObjectOutputStream;

public class ConnectionKeeper extends Thread
{
	protected boolean stillKeepAlive = true;
	protected boolean finalMessageSent = false;

	protected ObjectOutputStream oos;
	protected Object lockObject = new Object();
	
	/**
	 * A value of 0 sends keep-alives and -1 makes run() send the failure. sendSuccess sets 1,
	 * which matches neither branch, so run() writes nothing.
	 */
	protected int currentMessage = 0;

	public ConnectionKeeper(ObjectOutputStream oos) 
	{
		super("ConnectionKeeper");
		debugOut("in constructor.");
		this.oos = oos;

	} //end ConnectionKeeper() 

	//keep sending keep alive messages until unset
	public void run() {
		
		while(stillKeepAlive) {

			// An interrupt only cuts the pause short, and the loop goes on.
			try	{ sleep(2000); }
			catch(Exception e) { }

			try { 
				synchronized(lockObject) {

					// Once a success or failure has been sent, nothing more is written to the
					// stream.
					if(!finalMessageSent) {
						KeepAliveMessage message = new KeepAliveMessage();
	
						if(currentMessage == 0) {
							message.setKeepAlive();
							oos.writeObject(message);
							oos.flush();
							stillKeepAlive = true;
						}
						else if(currentMessage == -1) {
							debugOut("sendFailure.");
						
							message.setFailure();
							oos.writeObject(message);
							oos.flush();
							stillKeepAlive = false;
							finalMessageSent= true;
						}
					}
				}

			} catch(Exception e) {
				
				// Setting finalMessageSent here lets any caller blocked in
				// waitUntilFinalMessageIsSent return.
				debugOut("Exception in run(): " + e, 2);
				stillKeepAlive = false;
				finalMessageSent = true;
			}
		}
	}

	//send the success message and stop keeping alive
	public synchronized void sendSuccess() 
	{
		try { 
			synchronized(lockObject)
			{
				currentMessage = 1;
				KeepAliveMessage message = new KeepAliveMessage();
				
				debugOut("sendSuccess.");
				message.setSuccess();
				oos.writeObject(message);
				stillKeepAlive = false;
				finalMessageSent = true;
			}
			
			// finalMessageSent is already true by this point, so this returns at once.
			waitUntilFinalMessageIsSent();
		} 
		catch(Exception e) 
		{
			debugOut("Exception in sendSuccess(): " + InsightUtilities.getStackTrace(e), 2);
			stillKeepAlive = false;
			finalMessageSent = true;
		}
	} //end sendSuccess()

	//flag a failure; the message is sent by run()
	public synchronized void sendFailure() 
	{
		try 
		{
			synchronized(lockObject) 
			{
				// run() picks this up within about two seconds. The wait below depends on that
				// thread being alive.
				currentMessage = -1;				
			}
			
			waitUntilFinalMessageIsSent();
		} 
		catch(Exception e) 
		{
			debugOut("Exception in sendFailure(): " + InsightUtilities.getStackTrace(e), 2);
			stillKeepAlive = false;
			finalMessageSent = true;
		}
	} //end sendFailure()
	
	//flag that keep-alive messages should be sent
	public synchronized void sendKeepAlive() 
	{
		try 
		{
			synchronized(lockObject) 
			{
				currentMessage = 0;				
			}
		} 
		catch(Exception e) {
			debugOut("Exception in sendKeepAlive(): " + InsightUtilities.getStackTrace(e), 2);
			stillKeepAlive = false;
			finalMessageSent = true;
		}
	} //end sendKeepAlive()

	protected void waitUntilFinalMessageIsSent()
	{
		// Checks every 200 ms and returns only once finalMessageSent is set by run(), sendSuccess
		// or an exception handler.
		while(!finalMessageSent)
		{
			try
			{
				sleep(200);				
			}
			catch(Exception e) { }
		}
	}
	
	//debugging//

	/**
	 * debug out response at debug level 3
	 */
	public static void debugOut(String message) 
	{
		debugOut(message, 3);
	}

	public static void debugOut(String message, int level) 
	{
		Debug.debugOut("ConnectionKeeper: " + message, level);
	}

}
