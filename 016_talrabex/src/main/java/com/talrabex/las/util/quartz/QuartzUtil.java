/*
 * Creates one shared Quartz Scheduler from a StdSchedulerFactory when the class loads, and
 * getInstance returns that same instance on every call; nothing here starts the scheduler.
 */
package com.talrabex.las.util.quartz;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

public class QuartzUtil {

	static Scheduler scheduler = init();
	
	private static Scheduler init() {
		
		Scheduler theScheduler = null;
		
		try {
			SchedulerFactory schedulerFactory = new StdSchedulerFactory();

			// Retrieve a scheduler from schedule factory
			theScheduler = schedulerFactory.getScheduler();

		}
		catch(SchedulerException se) {
			se.printStackTrace();
		}
		
		// Stays null if getScheduler threw, so getInstance then returns null.
		return theScheduler;
		
	}
	
	public static Scheduler getInstance() {
		return scheduler;
	}
	
}
