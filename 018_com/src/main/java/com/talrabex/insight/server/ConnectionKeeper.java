package com.talrabex.insight.server;

import java.io.ObjectOutputStream;

/**
 * This thread periodically sends keep-alive messages over an object stream
 * and sends a final success or failure message when requested.
 * <p>
 * Messages are sent using the KeepAliveMessage class.
 *
 * @see KeepAliveMessage
 */
public class ConnectionKeeper extends Thread
{
	/** Prints debug messages with debug level 3 (least important)
	 * @param message The text to print */
	public static void debugOut(
		String message
	){
		debugOut(message, Debug.HIGH);
	}
	/** Prints debug messages
	 * @param message The text to print
	 * @param level The importance of this message (1 = most important, 2 = less, etc) */
	public static void debugOut(
		String message,
		int    level
	){
		Debug.debugOut("ConnectionKeeper: " + message, level);
	}

	/**
	 * The loop keeps running until a failure is sent, an exception occurs, or sendSuccess clears
	 * this flag.
	 */
	protected boolean stillKeepAlive = true;
	protected boolean finalMessageSent = false;
	protected ObjectOutputStream oos;
	protected Object lockObject = new Object();
	protected int currentMessage = 0;

	public ConnectionKeeper(ObjectOutputStream oos){
		super("ConnectionKeeper");
		debugOut("in constructor.", Debug.HIGH);
		this.oos = oos;
	}

	public void run(){
		while(stillKeepAlive){
			// A keep-alive is written at most once every 2000 ms, so a final failure message can
			// wait up to about two seconds.
			try{ sleep(2000);
			}catch(Exception exc){}

			try{
				// Every write to the stream happens under lockObject, so keep-alive and final
				// messages never interleave on the stream.
				synchronized (lockObject){
					// Once a final message has gone out, nothing more is written, even if the
					// thread is still looping.
					if(!finalMessageSent){
						KeepAliveMessage kam = new KeepAliveMessage();
						// The value 1 set by sendSuccess matches neither branch, so the thread
						// writes nothing after success.
						if(currentMessage == 0){
							kam.setKeepAlive();
							oos.writeObject(kam);
							oos.flush();
							stillKeepAlive = true;
						}else if(currentMessage == -1){
							debugOut("sendFailure.", Debug.HIGH);
							kam.setFailure();
							oos.writeObject(kam);
							oos.flush();
							stillKeepAlive = false;
							finalMessageSent = true;
						}
					}
				}
			}catch(Exception exc){
				debugOut("Exception in run(): " + exc, Debug.MEDIUM);
				// Setting finalMessageSent on error releases any caller blocked in
				// waitUntilFinalMessageIsSent.
				stillKeepAlive = false;
				finalMessageSent = true;
			}
		}
	}

	public synchronized void sendSuccess(){
		try{
			synchronized(lockObject){
				// The success message is written and flushed by the caller's thread, not by run().
				currentMessage = 1;
				KeepAliveMessage kam = new KeepAliveMessage();
				debugOut("sendSuccess.", Debug.HIGH);
				kam.setSuccess();
				oos.writeObject(kam);
				oos.flush();
				stillKeepAlive = false;
				finalMessageSent = true;
			}
			waitUntilFinalMessageIsSent();
		}catch(Exception exc){
			debugOut("Exception in sendSuccess(): " + InsightUtilities.getStackTrace(exc), Debug.MEDIUM);
			stillKeepAlive = false;
			finalMessageSent = true;
		}
	} /*sendSuccess*/

	public synchronized void sendFailure(){
		try{
			synchronized(lockObject){
				// Only the request is recorded; run() writes the failure on its next pass, and
				// this call blocks until it has.
				currentMessage = -1;
			}
			waitUntilFinalMessageIsSent();
		}catch(Exception exc){
			debugOut("Exception in sendFailure(): " + InsightUtilities.getStackTrace(exc), Debug.MEDIUM);
			stillKeepAlive = false;
			finalMessageSent = true;
		}
	} /*sendFailure*/

	public synchronized void sendKeepAlive(){
		try{
			synchronized (lockObject){
				currentMessage = 0;
			}
		}catch(Exception exc){
			debugOut("Exception in sendKeepAlive(): " + InsightUtilities.getStackTrace(exc), Debug.MEDIUM);
			stillKeepAlive = false;
			finalMessageSent = true;
		}

	} /*sendKeepAlive*/

	/**
	 * Polls every 200 ms with no timeout; it returns only after finalMessageSent is set by run(),
	 * sendSuccess or an exception.
	 */
	protected void waitUntilFinalMessageIsSent(){
		while(!finalMessageSent){
			try{ sleep(200);
			}catch(Exception exc){}
		}
	} /*waitUntilFinalMessageIsSent*/

} /*class ConnectionKeeper*/
