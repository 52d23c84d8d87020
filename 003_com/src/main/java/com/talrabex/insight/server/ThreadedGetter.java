package com.talrabex.insight.server;

import java.io.IOException;

/**
 * Base class for getter threads. Subclasses implement run; this class provides debug output, progress tracking
 * and methods that wait for input from the collection connection.
 */

public abstract class ThreadedGetter extends Thread implements InsightServicerCommands
{
	/**
	 * The debug level used for this class's default output.
	 */
	public static final int DEBUG_LEVEL = 3;
	public static final String COMPONENT_CODE = "THG";
	public static final int DEFAULT_PORT_NUMBER = 2845;
	public static final int RESOLUTIONS = 8;

	/**
	 * The amount of time that we wait for the server before concluding that the connection has failed.
	 */
	protected static final long WAIT_LIMIT = InsightSmartClient.WAIT_LIMIT;

	/**
	 * The amount of time to pause in between checks of the input stream of the collectionConnection that this class uses
	 * to communicate with the server.
	 */
	protected static final int WAIT_PAUSE = 200;

	/**
	 * A listener object to be notified of progress.
	 */
	protected ResultsProgressListener rpl;

	/**
	 * Contains the context of this connection to the server.
	 */
	protected CollectionConnection cc;

	protected InsightSmartClient isc;


	protected void debugOut(String output)
	{
		// cc and its tci must already be set, or logging throws NullPointerException.
		Debug.debugOut("THG C" + cc.tci.getCollectionID() + ": " + output, DEBUG_LEVEL);
	}


	protected void debugOut(String output, int level)
	{
		Debug.debugOut("THG C" + cc.tci.getCollectionID() + ": " + output, level);
	}


	public long getProgressEnd()
	{
		return cc.progressEnd;
	}


	public long getProgressPosition()
	{
		return cc.progressPosition;
	}


	public int getProgressPercentage()
	{
		int toReturn = 0;
		if (cc.progressEnd > 0)
		{
			// Multiplying before dividing keeps integer precision. Position 50 with end 200 gives
			// 25. An end of 0 or less returns 0 instead of dividing by zero.
			toReturn = (int) ((cc.progressPosition * 100) / cc.progressEnd);
		}

		return toReturn;
	}


	protected void setProgressPosition(long pl)
	{
		cc.progressPosition = pl;
	}


	protected void setProgressEnd(long pl)
	{
		cc.progressEnd = pl;
		// Setting a new end always resets the position to 0.
		setProgressPosition(0);
	}


	protected int waitForInput()
	{
		return waitForInput(1, WAIT_LIMIT);
	}


	protected int waitForInput(int pnCount)
	{
		return waitForInput(pnCount, WAIT_LIMIT);
	}


	/**
	 * Polls every WAIT_PAUSE ms until pnCount bytes are available or plWaitLimit ms have passed. A
	 * limit of 1000 allows at most 5 pauses. Returns the bytes available, which can be fewer than
	 * pnCount after a timeout. Returns 0 when there is no stream or an IOException occurs.
	 */
	protected int waitForInput(int pnCount, long plWaitLimit)
	{
		int bytesAvailable = 0;

		try
		{
			if (cc.theInputStream != null)
			{
				int wait = 0;

				while (cc.theInputStream.available() < pnCount)
				{
					wait += WAIT_PAUSE;
					try
					{
						Thread.sleep(WAIT_PAUSE);
					}
					catch(InterruptedException iexc)
					{
					}

					if (wait >= plWaitLimit)
					{
						break;
					}
				}

				bytesAvailable = cc.theInputStream.available();
			}
		}
		catch(IOException ioexc)
		{
		}

		return bytesAvailable;
	}


	/**
	 * Reads past keep-alive messages. Status 1 returns the byte count, status -1 returns 0, and
	 * silence longer than WAIT_LIMIT returns what is available. Each keep-alive restarts the wait,
	 * so the total time has no bound while messages keep coming.
	 */
	protected int waitWhileKeepAlive(int pnCount)
	{
		int bytesAvailable = 0;

		try
		{
			while ((cc != null) && (cc.theInputStream != null))
			{
				int wait = 0;

				while (cc.theInputStream.available() < pnCount)
				{
					wait += WAIT_PAUSE;
					try
					{
						sleep(WAIT_PAUSE);
					}
					catch(InterruptedException iexc)
					{
					}

					if (wait > WAIT_LIMIT)
					{
						debugOut("Wait limit expired [wait = " + wait + ", waitLimit = " + WAIT_LIMIT + "]");

						break;
					}
				}

				bytesAvailable = cc.theInputStream.available();
				if (bytesAvailable > 0)
				{
					KeepAliveMessage kam = new KeepAliveMessage();
					try
					{
						// An object that is not a KeepAliveMessage is still consumed from the
						// stream here.
						Object obj = cc.ois.readObject();

						if (obj instanceof KeepAliveMessage)
						{
							kam = (KeepAliveMessage) obj;
						}
						else
						{
							debugOut("Expecting KeepAliveMessage, found " + obj.getClass() + ".");
						}
					}
					catch(Exception exc)
					{
						debugOut("Exception in waitWhileKeepAlive(): " + exc);
					}

					// status 1: the real data follows
					if (kam.getStatus() == 1)
					{
						break;
					}

					// status -1: the request failed
					if (kam.getStatus() == -1)
					{
						bytesAvailable = 0;
						break;
					}

					debugOut("Received a KeepAliveMessage.  Waiting...");
				}
				else
				{
					break;
				}
			}
		}
		catch(IOException ioexc)
		{
		}

		return bytesAvailable;
	}


	public abstract void run();
}
