/*
 * Read and maintenance operations over scheduled tasks and their logs. They look up single tasks
 * or task logs by query object, id or name, list them in pages, count tasks, and map between task
 * names and ids. They also fetch scheduler settings for a task or for a collection's latest
 * publishing.
 */
package com.talrabex.las.service;

import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.command.TaskLogQuery;
import com.talrabex.las.command.TaskQuery;
import com.talrabex.las.task.Task;
import com.talrabex.las.task.TaskLog;

import java.util.List;

import org.quartz.Scheduler;

public interface QueryService
{
    //*************************************************************************
    // Methods
    //*************************************************************************
    public Task getScheduledTask( TaskQuery tq )
        throws LASException;
    /**
     * The query-object forms take their filters bundled in a TaskQuery; the single and list
     * lookups share that query type.
     */
    public List<Task> getScheduledTaskList( TaskQuery tq )
        throws LASException;
    public Task getScheduledTask( Long id )
        throws LASException;
    public Task getScheduledTask( String name )
        throws LASException;

    /**
     * Identifies a collection by institution id, numeric collection id and vc id, the same three
     * values a Login carries.
     */
    public SchedulerInformation getLatestPublishingSchedulerInformation( String instId,
                                                                         long   collId,
                                                                         String vcId )
        throws LASException;
    public SchedulerInformation getTaskSchedulerInformation( String name )
        throws LASException;
    public SchedulerInformation getTaskSchedulerInformation( Long id )
        throws LASException;

    /**
     * The paging bounds are boxed Integers, so callers can pass null; the active flag chooses
     * which tasks are listed.
     */
    public List<Task> getScheduledTaskList( Integer start,
                                            Integer count,
                                            boolean  active )
        throws LASException;

    /**
     * Adds ordering: sortField names the field to sort on and desc reverses the order.
     */
    public List<Task> getScheduledTaskList( Integer start,
                                            Integer count,
                                            boolean active,
                                            String sortField,
                                            boolean desc )
        throws LASException;
    /**
     * Counts with the same active flag as the list calls, so page sizes can be planned.
     */
    public int getNumberScheduledTasks( boolean active ) throws LASException;

    public TaskLog getTaskLog( TaskLogQuery tlq ) throws LASException;
    public TaskLog getTaskLog( Long id ) throws LASException;
    public List<TaskLog> getTaskLogList( TaskLogQuery tlq )
        throws LASException;
    /**
     * Task log pages can be narrowed by task id and collection id, both boxed Longs.
     */
    public List<TaskLog> getTaskLogList( Integer start,
                                         Integer count,
                                         Long taskId,
                                         Long collectionId )
        throws LASException;
    public List<TaskLog> getTaskLogList( Integer start,
                                         Integer count,
                                         Long taskId,
                                         Long collectionId,
                                         String sortField,
                                         boolean desc )
        throws LASException;

    /**
     * Converts between a task's name and its id in either direction.
     */
    public String getTaskName( Long id ) throws LASException;
    public Long getTaskId( String name ) throws LASException;

    public void setScheduler( Scheduler scheduler );
    public Scheduler getScheduler();

    /**
     * Takes no arguments; it works on the task state held by the implementation.
     */
    public void adjustTaskStatus() throws LASException;
}
