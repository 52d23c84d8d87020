package com.talrabex.insight.server;

import java.io.IOException;

/**
* ThreadedGetter is the parent class of the parallelized data collection
* objects used to get back search results or table information from all the
* data layers.
*/
public abstract class ThreadedGetter
		extends Thread
		implements InsightServicerCommands
{
	/** This class's debug level. */
	public static final int DEBUG_LEVEL = 3;

	/** The component code for this class. */
	public static final String COMPONENT_CODE = "THG";

	/** The default port number. */
	public static final int DEFAULT_PORT_NUMBER = 2845;

	/** The number of resolutions. */
	public static final int RESOLUTIONS = 8;

	/** Maximum ms to wait in a waitFor*() method. */
	protected static final long WAIT_LIMIT = InsightSmartClient.WAIT_LIMIT;

	/** The interval in ms to sleep between checks. **/
	protected static final int WAIT_PAUSE = 200;

	protected ResultsProgressListener rpl;
	protected CollectionConnection cc;
	protected InsightSmartClient isc;

	/**
	 * Messages are prefixed with the collection ID, so cc and cc.tci must be set before logging.
	 */
	protected void debugOut(String msg)
	{
		Debug.debugOut("THG C" +cc.tci.getCollectionID()+ ": " +msg, DEBUG_LEVEL);
	}

	protected void debugOut(String msg,
							int level)
	{
		Debug.debugOut("THG C" +cc.tci.getCollectionID()+ ": " +msg, level);
	}

	/**
	 * Used to get the ending value of the range that we are reporting search
	 * progress for.
	 *
	 * @return Returns the progressEnd.
	 */
	public long getProgressEnd()
	{
		// Progress is stored on the CollectionConnection, so every getter sharing that connection
		// reports the same values.
		return cc.progressEnd;
	}

	/**
	 * Used to get the current position in the range that we are reporting
	 * search progress for.
	 *
	 * @return Returns the progressPosition.
	 */
	public long getProgressPosition()
	{
		return cc.progressPosition;
	}

	/**
	 * Used to get the current percentage for the range of search progress we are reporting on.
	 *
	 * @return The percent complete for this search, or 0 if the progressEnd value is not positive.
	 */
	public int getProgressPercentage()
	{
		// double check we can calculate this
		if (cc.progressEnd > 0)
			return (int)(cc.progressPosition * 100 / cc.progressEnd);
		else
			return 0;
	}

	/**
	 * Use to set the current place in the range of search progress.
	 *
	 * @param progressPosition The new order within the range being reported on.
	 */
	protected void setProgressPosition(long progressPosition)
	{
		this.cc.progressPosition = progressPosition;
	}

	/**
	 * Used to set the new range value for search progress.
	 *
	 * @param progressEnd The end of the new range being reported on.
	 */
	protected void setProgressEnd(long progressEnd)
	{
		this.cc.progressEnd = progressEnd;
		// A new range restarts the position at 0, so the percentage starts again from 0. With an
		// end of 400, a later position of 100 reads as 25.
		this.setProgressPosition(0);
	}

	/**
	 * This method will block until the datasource input has data to read
	 * (i.e. available() > 0) or until a length of time has gone by.
	 *
	 * @return Returns the number of bytes available for reading.
	 */
	protected int waitForInput()
	{
		return waitForInput(1, WAIT_LIMIT);
	}

	/**
	 * This method will block until the datasource input has data to read
	 * (i.e. available() > 0) or until a length of time has gone by.
	 *
	 * @param minBytes wait until at least this many bytes are available.
	 *
	 * @return Returns the number of bytes available for reading.
	 */
	protected int waitForInput(int minBytes)
	{
		return waitForInput(minBytes, WAIT_LIMIT);
	}

	/**
	 * This method will block until the datasource input has data to read
	 * (i.e. available() > 0) or until a length of time has gone by.
	 *
	 * @param minBytes wait until at least this many bytes are available.
	 * @param waitLimit a time limit on how long to wait.
	 *
	 * @return Returns the number of bytes available for reading.
	 */
	protected int waitForInput(int minBytes, long waitLimit)
	{
		// Returns 0 when there is no stream or available() throws. After the limit it returns
		// whatever is there, which may be fewer than minBytes.
		int bytesAvailable = 0;

		try {
			if (cc.theInputStream != null) {
				int totalWait = 0;

				while (cc.theInputStream.available() < minBytes)
				{
					// Only sleep time is counted: with a 1000 ms limit the loop sleeps at most 5
					// times of 200 ms. Interrupts are swallowed.
					totalWait += WAIT_PAUSE;
					try { Thread.sleep(WAIT_PAUSE); } catch (InterruptedException e) { }
					if (totalWait >= waitLimit) { break; }
				}
				bytesAvailable = cc.theInputStream.available();
			}
		}
		catch (IOException e) { }

		return bytesAvailable;
	}

	/**
	 * This method will block until the datasource is able to send us
	 * a message, a data transmission has finished, or the end of the
	 * server-side stream is reached. This method will wait forever
	 * for the server to finish streaming data, as long as it keeps
	 * sending us <CODE>KeepAliveMessage</CODE>s, so use this method
	 * only when the waiting thread knows that we cannot receive data
	 * from multiple threads at the same time in the smart client.
	 *
	 * @param minBytes wait until at least this many bytes are available.
	 *
	 * @return Returns the number of bytes available for reading.
	 */
	protected int waitWhileKeepAlive(int minBytes)
	{
		int bytesAvailable = 0;

		try
		{
			// Each KeepAliveMessage sends control back through this loop and restarts the timed
			// wait, so there is no overall bound while they keep coming.
			while ((cc != null) && (cc.theInputStream != null))
			{
				int totalWait = 0;

				while (cc.theInputStream.available() < minBytes)
				{
					totalWait += WAIT_PAUSE;

					try { sleep(WAIT_PAUSE); } catch (InterruptedException e) { }

					// Expires only once the total exceeds WAIT_LIMIT, whereas waitForInput stops
					// on reaching its limit.
					if (totalWait > WAIT_LIMIT)
					{
						debugOut("Wait limit expired [wait = " +totalWait+ ", waitLimit = " +WAIT_LIMIT+ "]");
						break;
					}
				}

				bytesAvailable = cc.theInputStream.available();
				// If nothing arrived before the limit, this returns 0 without reading.
				if (bytesAvailable > 0)
				{
					// If the read fails or yields another type, the status of this freshly built
					// message decides whether to return or keep waiting.
					KeepAliveMessage results = new KeepAliveMessage();
					try
					{
						Object object = cc.ois.readObject();
						if (object instanceof KeepAliveMessage)
						{ results = (KeepAliveMessage)object; }
						else
						{ debugOut("Expecting KeepAliveMessage, found " +object.getClass()+ "."); }
					}
					catch (Exception e)
					{ debugOut("Exception in waitWhileKeepAlive(): " +e); }

					// The returned count was taken before the message was read, so it includes the
					// message's own bytes.
					if (results.getStatus() == KeepAliveMessage.SUCCESS)
					{ return bytesAvailable; }
					else if (results.getStatus() == KeepAliveMessage.FAILURE)
					{ return 0; }
					else
					{ debugOut("Received a KeepAliveMessage.  Waiting..."); }
				}
				else { return bytesAvailable; }
			}
		}
		catch (IOException e) { }

		return bytesAvailable;
	}

    /**
     * This is the method that the thread gets executed in.
     */
    public abstract void run();
}
