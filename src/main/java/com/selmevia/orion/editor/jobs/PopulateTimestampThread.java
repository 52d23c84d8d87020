package com.selmevia.orion.editor.jobs;

import com.selmevia.inscribe.service.PublishLogService;

import org.apache.log4j.Logger;

/**
 * Fills in the missing modification times of the publish log, started by the editor on
 * startup when populateTimestamp is set.
 */
public class PopulateTimestampThread implements Runnable {

	private static final Logger logger = Logger.getLogger(PopulateTimestampThread.class);

	@Override
	public void run() {
		// A false result is only logged; nothing is retried.
		boolean done = new PublishLogService().populateModfiedTimestamps();
		logger.info("publish log timestamps " + (done ? "populated" : "could not be populated"));
	}
}
