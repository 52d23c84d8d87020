package com.talrabex.las.service;

import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;

import org.quartz.Scheduler;

/**
 * Creates, changes and removes task schedules in Quartz.
 */
public interface SchedulerService
{
    //*************************************************************************
    // Methods
    //*************************************************************************
    /*
     * schedule
     *
     * This method will create the scheduler information and submit the task via
     * Quartz.  This method will add a task to Quartz.
     * @throws LASException if there is a Quartz error, there are missing
     * properties, or task/information issue.
     */
    public String schedule( SchedulerInformation si ) throws LASException;
    /**
     * Each schedule method submits one kind of task and returns a String result.
     */
    public String scheduleArchiverCollectionIndexCreator( SchedulerInformation si ) throws LASException;
    public String scheduleArchiver( SchedulerInformation si ) throws LASException;
    public String scheduleCollectionIndexCreator( SchedulerInformation si ) throws LASException;
    /**
     * Deprecated; kept for existing callers.
     */
    @Deprecated
    public String scheduleLoader( SchedulerInformation si ) throws LASException;
    public String scheduleURLRequester( SchedulerInformation si ) throws LASException;
    /*
     * reschedule
     *
     * This method will reschedule an existing task in Quartz.  The scheduler
     * information being sent in must contain a valid taskId.
     *
     * @param si SchedulerInformation is the information being given to Quartz.
     * @throws LASException if the task to be rescheduled does not exist or if
     * there is a Quartz error in rescheduling the task.
     */
    public boolean reschedule( SchedulerInformation si ) throws LASException;
    /*
     * deleteSchedule
     *
     * This method will delete a particular task from Quartz based on the taskId
     * passed in by the SchedulerInformation passed in.
     * A valid taskId must be provided.
     *
     * @param si SchedulerInformation is the information the specifies what
     * task to delete.
     * @throws LASException if the task does not exist in Quartz.
     */
    public boolean deleteSchedule( SchedulerInformation si ) throws LASException;
    /*
     * retryArchiveIndex
     *
     * This method will re-try the index creation of an archive.
     *
     * @param si SchedulerInformation is the information about the archive to
     * create the index on.
     * @throws LASException if the task fails.
     */
    public boolean retryArchiveIndex( SchedulerInformation si )
        throws LASException;

    public void setScheduler( Scheduler scheduler );
    public Scheduler getScheduler();
    /**
     * The query service is used to look up tasks that already exist.
     */
    public QueryService getQueryService();
    public void setQueryService( QueryService queryService );
}
