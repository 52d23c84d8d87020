package com.talrabex.las.service;

import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;

import org.quartz.Scheduler;

/**
* This Service is responsible for managing scheduled jobs.
*/
public interface SchedulerService {
	
	/** 
	 * Schedules a new job for the supplied SchedulerInformation
	 * @param sInfo SchedulerInformation containing job details.
	 * @return the scheduling result
	 */
	String schedule(SchedulerInformation sInfo)
	throws LASException;
	
	/** 
	 * Schedules a new archiver and collection index creator job for the supplied SchedulerInformation
	 * @param sInfo SchedulerInformation containing job details.
	 * @return the scheduling result
	 */
	String scheduleArchiverCollectionIndexCreator(SchedulerInformation sInfo)
	throws LASException;
	
	/** 
	 * Schedules a new archiver job for the supplied SchedulerInformation
	 * @param sInfo SchedulerInformation containing job details.
	 * @return the scheduling result
	 */
	String scheduleArchiver(SchedulerInformation sInfo)
	throws LASException;
	
	/** 
	 * Schedules a new collection index creator job for the supplied SchedulerInformation
	 * @param sInfo SchedulerInformation containing job details.
	 * @return the scheduling result
	 */
	String scheduleCollectionIndexCreator(SchedulerInformation sInfo)
	throws LASException;
	
	/** 
	 * Schedules a new loader job for the supplied SchedulerInformation
	 * @param sInfo SchedulerInformation containing job details.
	 * @return the scheduling result
	 */
	String scheduleLoader(SchedulerInformation sInfo)
	throws LASException;
	
	/** 
	 * Schedules a new URL requester job for the supplied SchedulerInformation
	 * @param sInfo SchedulerInformation containing job details.
	 * @return the scheduling result
	 */
	String scheduleURLRequester(SchedulerInformation sInfo)
	throws LASException;
	
	/** 
	 * Attempts to reschedule the existing job. 
	 * @param sInfo SchedulerInformation containing job details.
	 * @return boolean true if rescheduled. false if not successful.
	 */
	boolean reschedule(SchedulerInformation sInfo)
	throws LASException;
	
	/** 
	 * Attempts to delete the existing job. 
	 * @param sInfo SchedulerInformation containing job details.
	 * @return boolean true if deleted. false if not successful.
	 */
	boolean deleteSchedule(SchedulerInformation sInfo)
	throws LASException;
	
	/** 
	 * Sets the internal Scheduler object. 
	 * @param scheduler Scheduler
	 */
	void setScheduler (Scheduler scheduler);
	
	/** 
	 * Gets the internal Scheduler object. 
	 * @return Scheduler
	 */
	Scheduler getScheduler ();
	
	/**
	 * Gives access to the query service used alongside scheduling.
	 */
	QueryService getQueryService();
	void setQueryService(QueryService queryService);
}
