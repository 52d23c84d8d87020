package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.util.MutableBoolean;
import com.talrabex.insight.server.Debug;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This class processes term indexing requests for a MedePublisher.
 * Term indexing can be off, run immediately (foreground), or be queued and
 * run by a background thread (background).
 *<p>
 * In background mode, requests are queued and processed one batch at a time;
 * only one processing thread holds the term processing lock at a time.
 *
 * -----------------------------------------------------------------------
 */
public class MedeTermProcessor extends Thread
{

	/** 
	 * Turns off term indexing */
	public static final int TERM_INDEX_OFF = 0;
	/** Makes the MedePublisher run the term indexing immediately */
	public static final int TERM_INDEX_IMMEDIATE = 1;
	/** Makes the MedePublisher queue the term indexing in a list for
		background processing */
	public static final int TERM_INDEX_BACKGROUND = 2;

    /**
     * Generic name for reporting debug information - it has the
     * class name appended to the beginning.
     *
     * @param msg the message to be printed
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }

    /**
     * Generic name for reporting debug information - it has the
     * class name appended to the beginning.
     *
     * @param msg   the message to be printed
     * @param level the Debug level
     */
    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("MedeTermProcessor: "+ msg, level);
    } // end of debugOut()

	/** A static reference to all of the queued term indexing requests for the background process */
	private static List termIndexingQueue = Collections.synchronizedList(new LinkedList());
	/** A static reference to a boolean indicating if the background Term Indexing process is running */
	private static MutableBoolean isTermProcessingLock = new MutableBoolean(false);
	

	/**
	 * Runs or queues term indexing for the given details, depending on the publisher's
	 * term indexing mode.
	 * <br>If the term indexing type is IMMEDIATE then the medepublisher.processTermIndexing() method is called,
	 * otherwise the request is queued for background processing.
	 */
	public static void prepareAndProcessTermIndexing(MedeTermProcessorDetails details)
	{
		MedePublisher medepublisher = details.medepublisher;

		// OFF drops the request; any mode other than IMMEDIATE or OFF is queued for the
		// background.
		if (medepublisher.termIndexingMode == TERM_INDEX_OFF)
			return;

		// run the process immediately
		if (medepublisher.termIndexingMode == TERM_INDEX_IMMEDIATE)
		{
			medepublisher.processTermIndexing(details);
			return;
		}

		prepareAndProcessTermIndexingInBackground(details);
	} // end prepareAndProcessTermIndexing()

	/** run the process in the background, so queue up the request */
	public static void prepareAndProcessTermIndexingInBackground(MedeTermProcessorDetails details)
	{
		MedePublisher medepublisher = details.medepublisher;

		//add this object to the list
		termIndexingQueue.add(details);

		// A new thread starts only when the publisher reports that none is scheduled; extra
		// threads wait on the lock.
		if (!medepublisher.isTermProcessingScheduled())
		{  // start a processing thread if processing is not scheduled
			startTermProcessing();
		}
	} // end prepareAndProcessTermIndexingInBackground()

	/**
	 * Starts a background processing thread if there are queued requests.
	 */
	public static void startTermProcessing()
	{

		if (termIndexingQueue.size() == 0)
		{
			debugOut("There are no term indexing requests");
			return;
		}

		(new MedeTermProcessor()).start();
	} // end startTermProcessing()

	/**
	 * Gets the term processing lock if it is available, if the term processor
	 * is busy then it returns false
	 *
	 * @see releaseTermProcessingLock()
	 */
	private static boolean getTermProcessingLock()
	{
		boolean hasLock = false;

		// The check and the set happen in one synchronized block, so only one thread can take the
		// lock.
		synchronized(isTermProcessingLock)
		{
			if (isTermProcessingLock.getValue() == false)
			{
				isTermProcessingLock.setValue(true);
				hasLock = true;
         }
      }

		return hasLock;
	}

	/**
	 * Releases the lock and returns, can be called multiple times without any problems
	 * @see getTermProcessingLock()
	 */
	private static void releaseTermProcessingLock()
	{

		synchronized(isTermProcessingLock)
		{
			if (isTermProcessingLock.getValue() == true)
			{
				isTermProcessingLock.setValue(false);
         }
      }
	} // end releaseTermProcessingLock()

	/**
	 * The thread will try to get the term processing lock and if it is not available then it will
	 * sleep for 5 seconds and try again, if it does get it then it starts processing all of the queued
	 * term indexing requests and then releases the lock, this will
	 * make it so that only one thread can be busy at a time.
	 */
	public void run()
	{

		try
		{
			MedeTermProcessorDetails details;

			while (true)
			{
				if (getTermProcessingLock())
				{
					// The count is read once, so requests queued during this pass wait for a later
					// thread.
					int total = termIndexingQueue.size();

					for (int i=0;i<total;i++)
					{
						debugOut("Processing term indexing request "+(i+1)+" of "+total);

						details = (MedeTermProcessorDetails)termIndexingQueue.remove(0);
						details.medepublisher.processTermIndexing(details);
					}

					releaseTermProcessingLock();
					break;
				}

            // When the lock is held elsewhere, the thread retries every 5 seconds with no time
            // limit.
            try
				{
					sleep(5000);  // 5 seconds
				} catch (InterruptedException e) {}
			}
		} catch (NoSuchElementException e) {
		} finally {
			// Release is idempotent, so it is safe to repeat this after the in-loop release.
			releaseTermProcessingLock();
      }
	} // end run()

} // end class MedeTermProcessor

// END OF FILE - MedeTermProcessor.java
