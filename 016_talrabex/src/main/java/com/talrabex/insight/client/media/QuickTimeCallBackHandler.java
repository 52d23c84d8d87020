/*
 * Collects callback events added from other threads and runs them one at a time on a low-priority
 * thread, passing each to the listener given at construction. run sleeps 100 ms before each check
 * and runs at most one event per pass, so a burst of n events takes at least n×100 ms to drain.
 * stopHandler ends the loop after the current pass.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.server.Debug;

import java.util.Vector;

/**
 * Puts call back events received by QtvrListener on a queue so they can be
 * consumed on a separate thread.
 *
 */

public class QuickTimeCallBackHandler extends Thread {


    QtvrListener qtvrListener = null;
    Vector eventQueue = new Vector();
    boolean keepGoing = true;


    public QuickTimeCallBackHandler(QtvrListener qtvrListener) {
	super("QTCallBackHandler");
	setPriority(Thread.MIN_PRIORITY);
	this.qtvrListener = qtvrListener;
    }

    public void run() {

	QuickTimeCallBackEvent event = null;

	while (keepGoing) {

	    try {
		sleep(100);
		if (!eventQueue.isEmpty()) {
		    event = (QuickTimeCallBackEvent)eventQueue.firstElement();
		    if (event != null) {
			eventQueue.removeElementAt(0);
			event.execute(qtvrListener);
		    }
		}
	    } catch (Exception exc) {
		// An exception thrown by an event is logged and the loop carries on.
		Debug.debugOut("Exception in QuickTimeCallBackHandler.run(): " + exc);
	    }

	}

    }

    public void addEvent(QuickTimeCallBackEvent event) {
	eventQueue.addElement(event);
    }

    public void stopHandler() {
	keepGoing = false;
    }

}
