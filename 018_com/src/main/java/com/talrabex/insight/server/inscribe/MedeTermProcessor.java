package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.util.MutableBoolean;
import com.talrabex.insight.server.Debug;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A thread that processes the term indexing of newly commited MEDE entities.
 */

public class MedeTermProcessor extends Thread
{

	/**
	 * Turns term indexing off.  Use when term indexing is not desired.
	 *
	 */
	public final static int TERM_INDEX_OFF = 0;

	/**
	 * Turns term indexing on in immediate mode.  Use when term indexing should be processed synchronously.
	 * This means that a MEDE publishing request will not return until the term indexing is finished.
	 *
	 */
	public final static int TERM_INDEX_IMMEDIATE = 1;

	/**
	 * Turns term indexing on in background mode.  Use when term indexing should be processed asynchronously.
	 * This means that a MEDE publishing request will return before the term indexing is finished.
	 *
	 */
	public final static int TERM_INDEX_BACKGROUND = 2;

	/**
	 * Pending term indexing requests, processed in order by the background thread.
	 */
	private static List termIndexingQueue = Collections.synchronizedList(new LinkedList());

	/**
	 * Ensures only one processor thread works the queue at a time.
	 */
	private static MutableBoolean isTermProcessingLock = new MutableBoolean(false);

	/**
	 * Calls debugOut with level = 2.
	 */
	public static void debugOut(String output)
	{
		debugOut(output, Debug.MEDIUM);
	}

	/**
	 * Same as the core function, but add a standard prepender "MedeTermProcessor:"
	 */
	public static void debugOut(String output, int level)
	{
		Debug.debugOut("MedeTermProcessor: " + output, level);
	}

	/**
	 * Passes the MedeTermProcessorDetails object to the proper routines based on the
	 * publisher's termIndexingMode.
	 */
	public static void prepareAndProcessTermIndexing(MedeTermProcessorDetails termProcessorDetails)
	{
		// Any mode other than off or immediate, not only TERM_INDEX_BACKGROUND, takes the
		// background path.
		MedePublisher medePublisher = termProcessorDetails.medepublisher;

		if(medePublisher.termIndexingMode != TERM_INDEX_OFF)
		{
			if(medePublisher.termIndexingMode == TERM_INDEX_IMMEDIATE)
			{
				medePublisher.processTermIndexing(termProcessorDetails);
			}
			else
			{
				prepareAndProcessTermIndexingInBackground(termProcessorDetails);
			}
		}
	}

	/**
	 * Queues the request and starts a processor thread unless processing is scheduled.
	 */
	public static void prepareAndProcessTermIndexingInBackground(MedeTermProcessorDetails termProcessorDetails)
	{
		MedePublisher medePublisher = termProcessorDetails.medepublisher;

		// Queued before the schedule check so a scheduled run will still find this request.
		termIndexingQueue.add(termProcessorDetails);

		if(!medePublisher.isTermProcessingScheduled())
		{
			startTermProcessing();
		}
	}

	/**
	 * Starts a processor thread if there are queued requests.
	 */
	public static void startTermProcessing()
	{
		if(termIndexingQueue.size() == 0)
		{
			debugOut("There are no term indexing requests");
			return;
		}

		// Each call starts a new thread; extra threads wait on the lock rather than running in
		// parallel.
		new MedeTermProcessor().start();
	}

	/**
	 * Tries to obtain the processing lock; returns true if it was obtained.
	 */
	private static boolean getTermProcessingLock()
	{
		boolean gotLock = false;

		// The check and set happen under one monitor so only one thread can see false and take the
		// lock.
		synchronized(isTermProcessingLock)
		{
			if(isTermProcessingLock.getValue() == false)
			{
				isTermProcessingLock.setValue(true);
				gotLock = true;
			}
		}

		return gotLock;
	}

	/**
	 * Releases the processing lock.
	 */
	private static void releaseTermProcessingLock()
	{
		synchronized(isTermProcessingLock)
		{
			if(isTermProcessingLock.getValue() == true)
			{
				isTermProcessingLock.setValue(false);
			}
		}
	}

	/**
	 * Waits for the processing lock, then removes and term indexes the requests that
	 * were in the queue at that moment.
	 */
	public void run()
	{
		try
		{
			// Polls every 5 seconds until the lock is free; an interrupt only shortens the wait.
			while(true)
			{
				if(getTermProcessingLock())
				{
					break;
				}
				try
				{
					Thread.sleep(5000);
				}
				catch(InterruptedException iexc)
				{
					// do nothing
				}
			}

			// Size is taken once, so requests added during the loop wait for a later thread.
			int termProcessingSize = termIndexingQueue.size();
			for(int i = 0; i < termProcessingSize; i++)
			{
				debugOut("Processing term indexing request " + (i + 1) + " of " + termProcessingSize);

				MedeTermProcessorDetails termProcessorDetails =
	                (MedeTermProcessorDetails)termIndexingQueue.remove(0);
				termProcessorDetails.medepublisher.processTermIndexing(termProcessorDetails);
			}
		}
		catch(NoSuchElementException exc)
		{
		}
		finally
		{
			// Released even if a publisher throws, so a failure cannot block later threads.
			releaseTermProcessingLock();
		}
	}
}
