package com.talrabex.insight.server;

/**
 * This represents a class for collecting results of searches.
 * You can start off by adding a client, and when a client finishes
 * with its processing, it can remove itself.  When doneCollecting() returns true,
 * all the processes are finished and you should act on the results.
 */
public abstract class ResultCollector {
    /**
     * Every read or write of numberOfClients must hold lockObject, because clients add and remove
     * themselves from separate threads.
     */
    protected int numberOfClients = 0;
    protected Object lockObject = new Object();

    /**
     * Add another client to the count so we can know when all clients are finished.
     */
    public void addClient() {
        synchronized (lockObject) {
            numberOfClients++;
            debugOut("addClient(): Number of clients: " + numberOfClients);
        }
    }

    /**
     * Removes a client from the count so we can know when all clients are finished.
     */
    public void removeClient() {
        synchronized (lockObject) {
            // The count has no lower bound. An unmatched removeClient() drives it negative, and
            // doneCollecting() stays false until enough addClient() calls bring it back to zero.
            numberOfClients--;
            debugOut("removeClient(): Number of clients: " + numberOfClients);
        }
    }

    /**
     * @return true if all clients have called removeClient(), false if there are still some busy.
     */
    public boolean doneCollecting() {
        synchronized (lockObject) {
            debugOut("[Time: " + System.currentTimeMillis() + "]: doneCollecting(): Number of clients: " + numberOfClients);
            // This is also true before any client has been added, since the count starts at 0.
            return numberOfClients == 0;
        }
    }

    public static void debugOut(String s) {
        debugOut(s, Debug.HIGH);
    }

    public static void debugOut(String s, int level) {
        Debug.debugOut("ResultCollector: " + s, level);
    }

}
