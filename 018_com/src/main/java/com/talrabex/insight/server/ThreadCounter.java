package com.talrabex.insight.server;

/**
 * A utility thread that monitors the number of active threads in the server and reports if requested
 */
public class ThreadCounter extends Thread {
    /**
     * The ThreadGroup to monitor
     */
    protected ThreadGroup threadGroup;
    /**
     * Whether or not this thread is still needed
     */
    protected boolean stillNeeded = true;
    /**
     * The name is stored either with a trailing "/" or as "", so it can prefix the count directly.
     */
    protected String serverName = "";

    
    /**
     * Constructor that allows for optionally showing the server name that is running this class.
     */
    public ThreadCounter(ThreadGroup tg, String serverName) {
        super("ThreadCounter");
        this.threadGroup = tg;
        setServerName(serverName);
    }
    
    /**
     * Constructor that assumes a null server name
     */
    public ThreadCounter (ThreadGroup tg) {
        this(tg, null);
    }
    
    public void setServerName(String serverName) {
        if (serverName != null && serverName.length() > 0) {
            this.serverName = serverName + "/";
        }
        else {
            this.serverName = "";
        }
    }

    /**
     * Run this thread and report the count of active threads in the ThreadGroup
     */
    public void run() {
        int threadCount = 0;
        int activethreadCount = -1;
        // The array starts empty, grows whenever activeCount() exceeds its length, and never
        // shrinks.
        Thread list[] = new Thread[threadCount];

        while (stillNeeded) {
            threadCount = threadGroup.activeCount();
            if (threadCount > list.length) {
                list = new Thread[threadCount];
            }
            // Slots are cleared first because enumerate() may fill fewer entries than last time,
            // and stale references would otherwise be counted.
            for (int i=0; list != null && i<list.length; i++) {
                list[i] = null;
            }
            threadGroup.enumerate(list);

            // Get actual count of active threads
            threadCount=0;
            // Threads are recounted because activeCount() is only an estimate, and some listed
            // threads may have ended.
            for (int i=0; list != null && i < list.length; i++) {
                if ((list[i] != null) && list[i].isAlive()) {
                    threadCount++;
                }
            }

            // A report is printed only when the count changes. The initial -1 forces the first
            // report.
            if (threadCount != activethreadCount) {
                if (threadCount == 1) {
                    // The trailing "\r" lets the next report overwrite this line.
                    Debug.debugOutStay(" ("+ serverName + threadCount + " servicer)\r", Debug.MEDIUM);
                }
                else {
                    Debug.debugOutStay(" ("+ serverName + threadCount + " servicers)\r", Debug.MEDIUM);
                }

                activethreadCount = threadCount;
            }

            // In milliseconds so run this thread about 3 times a second
            try { sleep(300); }
            catch (InterruptedException e) {}
        }
    }

    /**
     * Set whether this thread is still needed
     */
    public void setStillNeeded(boolean stillNeeded) {
        // The run loop notices the change only after its current sleep, up to about 300 ms later.
        this.stillNeeded = stillNeeded;
    }
}
