package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.io.Serializable;
import java.util.Vector;

/**
 * An InSight client's collection-connection keep-alive sender, as a thread.
 * It conventionally enforces a minute minimum "heartbeat" to the collections.
 * <P>
 */
public class ConnectionMonitor extends Thread implements Serializable
{

    public static final long serialVersionUID = 16976;

    /**
     * Lowest allowed heartbeat interval in minutes, also used when no value is given.
     */
    public static final int DEFAULT_MINUTE_DELTA = 1; //used to A) default missing info, and B) enforce a min threshold on hb

    public static final int SLEEP_TIME = 5 * 1000; //this many milliseconds between checks for the need of a hb

    protected Vector collections = null; //the collections to make calls on

    protected int minuteDelta = DEFAULT_MINUTE_DELTA; //hearbeat time delta

    protected long lastKnownTime, lastYelledTime, millisDelta;

    protected boolean stillNeeded = true;

    public ConnectionMonitor(int _minuteDelta, Vector _collections)
    {
        super("ConnMonitorThread");

        collections = _collections;

        //gets keep-alive into shape to enforce a min value
        setTimeoutMinutes(_minuteDelta);
    }

    /**
     * Sets how many minutes between calls to the server (keep-alive message).
     *
     * @param _lengthMinutes Minutes between calls.
     */
    public void setTimeoutMinutes(int _lengthMinutes)
    {
        // Clamps the interval to 1 to 1000 minutes before deriving milliseconds.
        if (_lengthMinutes > 1000) //1000 minutes is max timeout
            _lengthMinutes = 1000;
        if (_lengthMinutes < DEFAULT_MINUTE_DELTA) //1 minute is lowest
            _lengthMinutes = DEFAULT_MINUTE_DELTA;

        minuteDelta = _lengthMinutes;
        // Sends 30 seconds early so the server timeout is not reached. Example: 5 minutes gives
        // 300000 - 30000 = 270000 ms; 1 minute gives 30000 ms.
        millisDelta = ((_lengthMinutes * 60) * 1000) - 30000; //30 sec buffer
    }

    public void setStillNeeded(boolean b)
    {
        stillNeeded = b;

        // Turning the monitor off also ends every session, and run() exits at its next check.
        if(!stillNeeded)
            endAllGroupSessions();
    }

    public Vector getCurrentSessions()
    {
        return collections;
    }

    public void addNewCollections(Vector _collections)
    {
        // Adds only collections not already present, then shortens the heartbeat to the smallest
        // session timeout of all collections.
        synchronized(collections)
        {
            for(int i = 0; i < _collections.size(); i++)
            {
                if(!collections.contains(_collections.elementAt(i)))
                    collections.addElement(_collections.elementAt(i));
            }

            //find the minimum session timeout
            int min = -1;
    	    for(int i = 0; i < collections.size(); i++)
    	    {
    	        int timeout = ((TrinityCollectionInfo)collections.elementAt(i)).sessionResults.timeoutMinutes;
    	        if(min == -1)
    	            min = timeout;
    	        else if(timeout < min)
    	            min = timeout;
    	    }

    	    // -1 means the vector was empty, so the interval is left as it is.
    	    if(min > -1 && min != minuteDelta)
    	        setTimeoutMinutes(min);
        }
    }

    /**
     * Ends all collection sessions for group in collections EXCLUDING the ones in the passed
     * arguments, and does so in a try/catch way,
     * thus not leaving backup sessions floating around on the collection server, and not affecting _exclude.
     *
     * @param _exclude things to not endSession as they are the "new" connections
     */
    public void endGroupSessionsExclude(Vector _exclude)
    {
        synchronized(collections)
        {
            //copy so elements can be removed from collections while iterating
            TrinityCollectionInfo[] oldCollections = new TrinityCollectionInfo[collections.size()];
            // Iterates over a copy so elements can be removed from collections inside the loop.
            collections.copyInto(oldCollections);
            // Despite the name these are the collections whose sessions will be ended; each is
            // also removed from collections.
            Vector goodCollections = new Vector(collections.size()); //the sessions to end
            for(int i=0; i<oldCollections.length; i++)
            {
                if(!_exclude.contains(oldCollections[i]))
                {
                    goodCollections.addElement(oldCollections[i]);
                    collections.removeElement(oldCollections[i]);
                }
            }

            if(!goodCollections.isEmpty())
            {
                try
                {
                    // Exceptions are logged and swallowed, so the removed collections stay removed
                    // even if ending fails.
                    InsightSmartClient conn = new InsightSmartClient(goodCollections);
                    if(conn.areConnectionsGood())
                        conn.endSession();
                    conn.closeConnections();
                }
                catch(Exception e)
                {
                    debugOut("Exception in endGroupSessionsExclude(): " + e);
                }
            }
        }
    }

    /**
     * Ends all collection sessions for group,
     * thus not leaving backup sessions floating around on the collection server.
     */
    public void endAllGroupSessions()
    {
        // Cleared before ending sessions so run() stops sending keep-alives.
        stillNeeded = false;
        synchronized(collections)
        {
            try
            {
                InsightSmartClient conn = new InsightSmartClient(collections);

                if(conn.areConnectionsGood())
                {
                    conn.endSession();
                }
                else
                {
                    debugOut("Unable to contact collection servers, could not end sessions.");
                }
                conn.closeConnections();
            }
            catch(Exception e)
            {
                debugOut("Exception in endAllGroupSessions(): " + e);
            }
        }//end sync block
    }//end method

    public void run()
    {
        debugOut("Starting.", Debug.HIGH);

        lastYelledTime = System.currentTimeMillis();

        while (stillNeeded)
        {
            try
            {
                Thread.yield();
                // Wakes every 5 seconds; an interrupt just ends the sleep early.
                Thread.sleep(SLEEP_TIME);
            }
            catch(InterruptedException e)
            {
                // that's fine
            }

            lastKnownTime = System.currentTimeMillis();
            // Sends a keep-alive once more than millisDelta has passed since the last send.
            if (lastYelledTime + millisDelta < lastKnownTime)
            {
                debugOut("Sending keep-alive signal.", Debug.HIGH);

                synchronized(collections)
                {
                    try
                    {
                        InsightSmartClient conn = new InsightSmartClient(collections);
                        try
                        {
                            if(conn.areConnectionsGood())
                                conn.sendKeepAlive();
                            else
                                debugOut("Unable to contact collection servers, could not send keep-alive signal.");
                        }
                        finally
                        {
                            conn.closeConnections();
                        }
                    }
                    catch(Exception e2)
                    {
                        debugOut("Could not send keep-alive signal: " + e2);
                    }
                }
                // Updated even after a failed send, so the next try waits a full interval.
                lastYelledTime = lastKnownTime;
            } //end if needs keepalive
        } //end while

        debugOut("Stopping.", Debug.HIGH);
    }//end method run

	/**
	 * Print a (debugging) message to standard output.
	 *
	 * @param _message The message to print.
	 */
	public static void debugOut(String _message)
	{
	    debugOut(_message, Debug.MEDIUM);
	}

	/**
	 * Print a (debugging) message to standard output.
         *
	 * @param _message The message to print.
	 */
	public static void debugOut(String _message, int _level)
	{
	    	Debug.debugOut("ConnectionMonitor: " + _message, _level);
	}
}//end class ConnectionMonitor
