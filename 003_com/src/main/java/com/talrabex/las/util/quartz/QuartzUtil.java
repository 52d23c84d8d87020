package com.talrabex.las.util.quartz;

import com.talrabex.las.util.EncryptablePropertiesUtil;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

/**
 * QuartzUtil provides a singleton Scheduler instance to be used by other components.
 * @see Scheduler
 * @see SchedulerFactory
 * @see StdSchedulerFactory
 */

public class QuartzUtil {

	/**
	 * Built once when the class loads, so every caller shares the same Scheduler.
	 */
	static Scheduler scheduler = init();

	/** Initialize the singleton Scheduler object using the Quartz properties.
	 */
	private static Scheduler init() 
	{
		Scheduler theScheduler = null;
        try 
        {   
            Properties props = EncryptablePropertiesUtil.getQuartzProperties(); 
            SchedulerFactory schedulerFactory = new StdSchedulerFactory(props);

            theScheduler = schedulerFactory.getScheduler();
        }
        catch (SchedulerException se) 
        {
          // A failure is only printed, leaving the scheduler null for the life of the class.
          se.printStackTrace();
        }
        return theScheduler;
	}
	
	/**Return an instance of the singleton Scheduler instance.
	 * @return an instance of the singleton Scheduler.
	 */
	public static Scheduler getInstance() {
		// May return null if creating the scheduler failed.
		return scheduler;
	}

}
