/*
 * Polls a thread group every 300 ms and counts the live threads in it. It prints the count on one
 * console line only when it changes, with a carriage return so the next print overwrites it.
 * Polling runs until setStillNeeded(false) is called.
 */
package com.talrabex.insight.server;

public class ThreadCounter extends Thread
{
	protected ThreadGroup threadGroup;
	protected boolean stillNeeded = true;
	protected String serverName = "";


	public ThreadCounter(ThreadGroup tg, String serverName)
	{
		super("ThreadCounter");
		threadGroup = tg;
		setServerName(serverName);
	}

	public ThreadCounter(ThreadGroup tg)
	{
		this(tg, null);
	}


	/**
	 * A name such as "IUS" becomes the prefix "IUS/", giving output like " (IUS/3 servicers)"; a
	 * null or empty name gives no prefix.
	 */
	public void setServerName(String serverName)
	{
		if (serverName != null && serverName.length() > 0)
		{
			this.serverName = serverName + "/";
		}
		else
		{
			this.serverName = "";
		}
	}

	/**
	* Prints the number of live servicer threads whenever it changes.
	*/
	@Override
	public void run()
	{
		int numthreads = 0;
		// Starts at -1 so the first poll always prints, even a count of 0.
		int lastNumThreads = -1;
		Thread [] threads = new Thread[numthreads];
		while (stillNeeded)
		{
			numthreads = threadGroup.activeCount();

			// activeCount is only an estimate, so the array grows to fit it but never shrinks, and
			// it is cleared first so entries left from a previous poll are not counted again.
			if (numthreads > threads.length)
				threads = new Thread[numthreads];

			for (int i = 0; i < threads.length && threads != null; i++)
				threads[i] = null;
			threadGroup.enumerate(threads);
			int activeThreads = 0;

			// Only non-null, alive slots are counted, since enumerate may fill fewer slots than
			// the array holds.
			for (int i = 0; i < threads.length && threads != null; i++)
				if (threads[i] != null && threads[i].isAlive())
					activeThreads++;

			if (activeThreads != lastNumThreads)
			{
				if (activeThreads == 1)
					Debug.debugOutStay(" (" + serverName + activeThreads + " servicer)\r",
						2);
				else
					Debug.debugOutStay(" (" + serverName + activeThreads + " servicers)\r",
					 2);

				lastNumThreads = activeThreads;
			}

			try
			{
				Thread.sleep(300);
			} catch (InterruptedException ex)
			{
			}
		}
	}


	/**
	* Sets the stillNeeded attribute of the ThreadCounter object
	*
	 *
	* @param val The new stillNeeded value
	*/
	public void setStillNeeded(boolean val)
	{
		stillNeeded = val;
	}
}
