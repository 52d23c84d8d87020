package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.io.Serializable;
import java.util.Vector;

/**
 * Background thread that sends keep-alives for the sessions in the collections vector. All work on
 * that vector synchronizes on it, so outside code that changes it should too.
 */
public class ConnectionMonitor extends Thread implements Serializable
{
	public static final long serialVersionUID = 16976L;
	public static final int DEFAULT_MINUTE_DELTA = 1;

	public static final int SLEEP_TIME = 5000; //5 seconds, in millisec
	protected Vector collections = null;
	protected int minuteDelta = DEFAULT_MINUTE_DELTA;
	protected long lastKnownTime;
	protected long lastYelledTime;
	protected long millisDelta;
	protected boolean stillNeeded = true;

	public ConnectionMonitor(int minuteDelta, Vector collections)
	{
		super("ConnMonitorThread");
		this.collections = collections;
		setTimeoutMinutes(minuteDelta);
	}

    public void setTimeoutMinutes(int minuteDelta)
    {
    	// Minutes are clamped to 1..1000. For 1, millisDelta is 30000. For 1000, it is 59970000,
    	// so the int product stays in range.
    	if (minuteDelta > 1000)
    	{
    		minuteDelta = 1000;
    	}

        if (minuteDelta < 1)
        {
            minuteDelta = 1;
        }

        this.minuteDelta = minuteDelta;
		// keep-alive goes out 30 seconds before the timeout
		millisDelta = minuteDelta * 60 * 1000 - 30000;
    }

    public void setStillNeeded(boolean stillNeeded)
    {
    	this.stillNeeded = stillNeeded;

    	// Turning the monitor off also ends every session, and run() exits after its current
    	// sleep.
    	if(!this.stillNeeded)
    	{
    		endAllGroupSessions();
    	}
    }


    public Vector getCurrentSessions()
    {
    	return(collections);
    }

	public void addNewCollections(Vector moreCollections)
	{
		synchronized(collections)
		{
			//Merge the new collections into the vector.
			//Don't add sessions already in the vector!
			for(int i=0; i < moreCollections.size(); i++)
			{
				if (!collections.contains(moreCollections.elementAt(i)))
				{
					collections.addElement(moreCollections.elementAt(i));
				}
			}

			//Calculate the new minuteDelta to use.
			int newMinuteDelta = -1;
			// The shortest timeout among all sessions wins, so keep-alives come often enough for
			// every server. An empty vector leaves -1 and keeps the current interval.
			for(int i=0; i < collections.size(); i++)
			{
				int tciMinutes = ((TrinityCollectionInfo)collections.elementAt(i)).sessionResults.timeoutMinutes;

				if (newMinuteDelta == -1)
				{
					newMinuteDelta = tciMinutes;
				}
				else if (tciMinutes < newMinuteDelta)
				{
					newMinuteDelta = tciMinutes;
				}
			}

			//If it is valid and different, use it!
			if (newMinuteDelta > -1 && newMinuteDelta != minuteDelta)
			{
				setTimeoutMinutes(newMinuteDelta);
			}
		}
	}

	public void endGroupSessionsExclude(Vector protectedCollections)
	{
		synchronized(collections)
		{
			// A copy is iterated because matching sessions are removed from collections inside the
			// loop.
			TrinityCollectionInfo[] currentSessions = new TrinityCollectionInfo[collections.size()];
		    collections.copyInto(currentSessions);

			Vector sessionsToEnd = new Vector(collections.size());

		    for (int i=0; i < currentSessions.length; i++)
		    {
				//Skip this collection if it is in the protected list.
		    	if (!protectedCollections.contains(currentSessions[i]))
			    {
					//Else we need to end this session.
					sessionsToEnd.addElement(currentSessions[i]);
					collections.removeElement(currentSessions[i]);
			    }
		    }
		    //use this thru a smartclient to end all the sessions
		    try
		    {
		        if (!sessionsToEnd.isEmpty())
		        {
		    	    // Only the removed sessions are ended. Connections are closed even when the
		    	    // servers could not be reached.
		    	    InsightSmartClient isc = new InsightSmartClient(sessionsToEnd);

					if (isc.areConnectionsGood())
					{
						isc.endSession();
					}

					isc.closeConnections();
		        }
		    }
		    catch (Exception exc)
		    {
		    	debugOut("Exception in endGroupSessionsExclude(): " + exc);
		    }//end catch for end sessions
		}//end sync

	}

	public void endAllGroupSessions()
	{
		stillNeeded = false;

		synchronized(collections)
		{
		    try
			{
				// The ended sessions stay in the vector.
				InsightSmartClient isc = new InsightSmartClient(collections);

				if (isc.areConnectionsGood())
				{
					isc.endSession();
				}
				else
				{
					debugOut("Unable to contact collection servers, could not end sessions.");
				}

				isc.closeConnections();
		    }
		    catch (Exception exc)
		    {
		    	debugOut("Exception in endAllGroupSessions(): " + exc);
		    }//end catch for end sessions
	    }//end sync
	}

	public void run()
	{
		debugOut("Starting.", 3);
		lastYelledTime = System.currentTimeMillis();

		while (stillNeeded)
		{
			// sleep, then check the time
			try
			{
				// Waking every SLEEP_TIME means a keep-alive can go out up to 5 seconds after
				// millisDelta has passed.
				Thread.yield();
				Thread.sleep(SLEEP_TIME);
			}
			catch (InterruptedException iexc) {}

			lastKnownTime = System.currentTimeMillis();
			// if it's been long enough...
			if (lastYelledTime + millisDelta < lastKnownTime)
			{
				debugOut("Sending keep-alive signal.", 3);
				synchronized (collections)
				{
					try
					{
						InsightSmartClient isc = new InsightSmartClient(collections);

						if (isc.areConnectionsGood())
						{
							isc.sendKeepAlive();
						}
						else
						{
							debugOut("Unable to contact collection servers, could not send keep-alive signal.");
						}

						isc.closeConnections();
					}
					catch (Exception exc)
					{
						debugOut("Could not send keep-alive signal: " + exc);
					}
				}//end sync
				//Now that we've yelled, update our yelled reference.
				lastYelledTime = lastKnownTime;
			}//end if
		}//end while

		debugOut("Stopping.", 3);

	}


    public static void debugOut(String s)
    {
        debugOut(s, 2);
    }

    public static void debugOut(String s, int level)
    {
        Debug.debugOut("ConnectionMonitor: " + s, level );
    }



}
