/*
 * Tracks how many getters are still outstanding, using a counter guarded by lockObject. Getters
 * call addClient when created and removeClient when done. doneCollecting is true once the count
 * returns to zero.
 */
package com.talrabex.insight.server;

public abstract class ResultCollector
{
	protected int numberOfClients = 0;
	protected Object lockObject = new Object();

	public void addClient()
	{
		synchronized (lockObject)
		{
			numberOfClients++;

			debugOut("addClient(): Number of clients: " + numberOfClients);
		}
	}


	public void removeClient()
	{
		synchronized (lockObject)
		{
			numberOfClients--;

			debugOut("removeClient(): Number of clients: " + numberOfClients);
		}
	}


	public boolean doneCollecting()
	{
		synchronized (lockObject)
		{
			debugOut("[Time: " + System.currentTimeMillis() + "]: doneCollecting(): Number of clients: " + numberOfClients);

			// Read under the same lock as the increments and decrements, so the check sees a
			// consistent count.
			return (numberOfClients == 0);
		}
	}

	public static void debugOut(String text)
	{
		debugOut(text, 3);
	}


	public static void debugOut(String text, int debugLevel)
	{
		Debug.debugOut("ResultCollector: " + text, debugLevel);
	}
}
