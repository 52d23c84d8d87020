/*
 * Builds and shows a progress bar on its own thread, logging any Throwable raised during that work
 * instead of letting it escape.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.util.CoreUtilities;

class ProgressBarThread
	extends Thread {


	private final SwingUIManager.DefaultProgressBar pb;


	ProgressBarThread(SwingUIManager.DefaultProgressBar pb, String name) {

		super(name);
		this.pb = pb;
	}


	public void run() {
	
		try {

			// This replaces the name passed to the constructor, so the running thread is always
			// called progressBar.
			Thread.currentThread().setName("progressBar");
			pb.createAndShowProgressBar();
		}
		catch (Throwable t) { CoreUtilities.logException("progressBar", t); }
		Thread.currentThread().stop();
		
	}
	
	
	
} // </Class: ProgressBarThread>
