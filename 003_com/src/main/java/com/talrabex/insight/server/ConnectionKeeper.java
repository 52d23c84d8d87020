/*
 * Keeps a client connection alive by having this thread write a KeepAliveMessage to the
 * ObjectOutputStream every two seconds until a final success or failure message goes out. Other
 * threads choose the outcome. sendSuccess writes the success message itself. sendFailure only sets
 * currentMessage to -1 and then waits for run to send the failure. Every write to the stream
 * happens inside lockObject, so a keep-alive and a final message never interleave, and once
 * finalMessageSent is set, run writes nothing more.
 */
package com.talrabex.insight.server;

import java.io.ObjectOutputStream;

public class ConnectionKeeper extends Thread
{
    public ConnectionKeeper(ObjectOutputStream oos)
    {
        super("ConnectionKeeper");
        debugOut("in constructor.", 3);
        this.oos = oos;
    }

    public void run()
    {
        // The loop ends once stillKeepAlive turns false, which happens after a final message or
        // after any exception while writing.
        while (stillKeepAlive)
        {
            //  only go through every 2 seconds
            try                         { sleep(2000); }
            catch (Exception exc)       { }

            try
            {
                synchronized (lockObject)
                {
                    // This is checked under the lock so that no keep-alive is written after
                    // sendSuccess has already sent its final message.
                    if (!finalMessageSent)
                    {
                        KeepAliveMessage kam = new KeepAliveMessage();

                        // currentMessage 1, set by sendSuccess, matches neither branch, so this
                        // thread writes nothing more before the loop ends.
                        if (currentMessage == 0)
                        {
                            kam.setKeepAlive();
                            oos.writeObject(kam);
                            oos.flush();
                            stillKeepAlive = true;
                        }
                        else if (currentMessage == -1)
                        {
                            debugOut("sendFailure.", 3);
                            kam.setFailure();
                            oos.writeObject(kam);
                            oos.flush();
                            stillKeepAlive = false;
                            finalMessageSent = true;
                        }
                    }
                }
            }
            catch (Exception exc)
            {
                // A failed write ends the loop and sets finalMessageSent, which releases any
                // caller blocked in waitUntilFinalMessageIsSent.
                debugOut("Exception in run(): "+ exc, 2);
                stillKeepAlive = false;
                finalMessageSent = true;
            }
        }
    }

    public synchronized void sendSuccess()
    {
        try
        {
            synchronized (lockObject)
            {
                // The success message is written on the caller's thread, not by the run loop, so
                // the wait below returns at once because finalMessageSent is already true.
                currentMessage = 1;
                KeepAliveMessage kam = new KeepAliveMessage();
                debugOut("sendSuccess.", 3);
                kam.setSuccess();
                oos.writeObject(kam);
                oos.flush();
                stillKeepAlive = false;
                finalMessageSent = true;
            }

            waitUntilFinalMessageIsSent();
        }
        catch (Exception exc)
        {
            debugOut("Exception in sendSuccess(): "+ InsightUtilities.getStackTrace(exc), 2);
            stillKeepAlive = false;
            finalMessageSent = true;
        }
    }

    public synchronized void sendFailure()
    {
        try
        {
            synchronized (lockObject)
            {
                // This only flags the failure. The run thread writes it on its next pass, up to
                // two seconds later, and the wait below blocks until then.
                currentMessage = -1;
            }

            waitUntilFinalMessageIsSent();
        }
        catch (Exception exc)
        {
            debugOut("Exception in sendFailure(): "+ InsightUtilities.getStackTrace(exc), 2);
            stillKeepAlive = false;
            finalMessageSent = true;
        }
    }

    public synchronized void sendKeepAlive()
    {
        try
        {
            synchronized (lockObject)
            {
                currentMessage = 0;
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in sendKeepAlive(): "+ InsightUtilities.getStackTrace(exc), 2);
            stillKeepAlive = false;
            finalMessageSent = true;
        }
    }

    protected void waitUntilFinalMessageIsSent()
    {
        // This polls every 200 ms on the calling thread, because sleep is static and pauses
        // whichever thread calls it.
        while (!finalMessageSent)
        {
            try                 { sleep(200); }
            catch (Exception exc)                   { }
        }
    }

    public static void debugOut(String s)
    {
        debugOut(s, Debug.HIGH);
    }

    public static void debugOut(String s, int level)
    {
        Debug.debugOut("ConnectionKeeper: "+ s, level);
    }

    //############################ DATA MEMBERS ###################################

    /**  Indicates whether the keep alive should remain alive. */
    protected boolean stillKeepAlive = true;

    /**  Indicates whether the final message has been sent. */
    protected boolean finalMessageSent = false;

    /**  The object outputstream to the client. */
    protected ObjectOutputStream oos;

    /**  The object lock. */
    protected Object lockObject = new Object();

    /**  The message currently being sent. */
    protected int currentMessage = 0;

}
