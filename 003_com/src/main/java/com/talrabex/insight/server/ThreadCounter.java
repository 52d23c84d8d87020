package com.talrabex.insight.server;

/**
 *  This class outputs the count of live threads in a thread group.
 *  The count is written only when it has increased or decreased since the last check, and ends with a
 *  carriage return so that it keeps overwriting the same console line.
 */
public class ThreadCounter extends Thread
{
	protected ThreadGroup threadGroup;
	protected boolean stillNeeded;
	protected String serverName;

	public ThreadCounter(ThreadGroup tg, String serverName)
	{
		super("ThreadCounter");

		this.stillNeeded = true;
		// Set to "" before setServerName, so the field is never null.
		this.serverName = "";

		threadGroup = tg;
		setServerName(serverName);
	}


	public ThreadCounter(ThreadGroup tg)
	{
		this(tg, null);
	}


	public void setServerName(String serverName)
	{
		if ((serverName != null) && (serverName.length() > 0))
		{
			this.serverName = serverName + "/";
		}
		else
		{
			this.serverName = "";
		}
	}


	public void run()
	{
		int threadCount = 0;
		// Starts at -1, a count no pass can produce, so the first pass always prints.
		int activethreadCount = -1;
		Thread[] list = new Thread[threadCount];

		while (stillNeeded)
		{
			threadCount = threadGroup.activeCount();

			// The array only grows, so the loop reuses it while the thread count stays the same or
			// falls.
			if (threadCount > list.length)
			{
				list = new Thread[threadCount];
			}

			for (int i = 0; (list != null) && (i < list.length); i++)
			{
				// Slots left over from an earlier pass are cleared so only threads found by this
				// pass are counted.
				list[i] = null;
			}

			// re-enumerate the pool to count the number of *live* servicers
			threadGroup.enumerate(list);

			// activeCount is only an estimate, so the loop counts threads that are alive in the
			// array.
			threadCount = 0;
			for (int i = 0; (list != null) && (i < list.length); i++)
			{
				if ((list[i] != null) && (list[i].isAlive()))
				{
					threadCount++;
				}
			}

			if (threadCount != activethreadCount)
			{
				if (threadCount == 1)
				{
					Debug.debugOutStay(" (" + serverName + threadCount + " servicer)\r", 2);
				}
				else
				{
					Debug.debugOutStay(" (" + serverName + threadCount + " servicers)\r", 2);
				}

				activethreadCount = threadCount;
			}

			// sleep for a while so we don't kill the processor
			try
			{ // sleep for 1/3 second
				// Interrupts are ignored. The loop ends only after setStillNeeded(false), at the
				// next check within about 300 ms.
				sleep(300);
			}
			catch(InterruptedException e)
			{
			}
		}
	}


	public void setStillNeeded(boolean stillNeeded)
	{
		this.stillNeeded = stillNeeded;
	}

}
