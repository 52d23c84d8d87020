package com.talrabex.las.task;

import java.io.Serializable;
import java.util.Date;

/**
 * Used to log executions made for an <code>Task</code>.
 */
public class TaskLog implements Serializable
{
    /**
     * This value must stay fixed, or TaskLogs that were serialized before cannot be read back.
     */
    public static final long serialVersionUID = 5008L;
    
    /**
     * These are values for a log's result or state; the two "completed" variants separate normal
     * runs from immediate and retry runs.
     */
    public static final String COMPLETED                     = "completed";        // successfully completed   
    public static final String RUN_IMMEDIATELY_COMPLETED     = "run-immediately-completed";        // successfully completed
    public static final String RETRY_ARCHIVE_INDEX_COMPLETED = "retry-archive-index-completed";        
    public static final String SCHEDULED                     = "scheduled";        // scheduled
    public static final String DELETED                       = "deleted";          // deleted
    public static final String RESCHEDULED                   = "rescheduled";      // rescheduled

    /** the primary key of this class. */
    protected Long id = null;

    /** the index representing :: for all task logs for a task, each successive task log has an index of previous
     * index plus one. */
    protected int index = 0;

    /** the Date time stamp of a task was started. */
    protected Date startTime = null;

    /** the Date time stamp of a task was completed. */
    protected Date endTime = null;

    /** the parent task of this log. */
    protected transient Task parent = null;
    
    /** holds the result of the task if any. */ 
    protected String result = null; 

    // STANDARD BEANS METHODS

    /**
     * Sets the id of this task log.
     * 
     * @param id the id to set
     */
    public void setId(Long id)
    {
        this.id = id;
    }
    
    /**
     * Sets the parent.
     * @param task the parent task
     */
    public void setParent(Task task)
    {
        this.parent = task;
    }
    
    /**
     * Returns the parent.
     * @return the parent task
     */
    public Task getParent()
    {
        return parent;
    }

    /**
     * Returns the id of this task log.
     * 
     * @return the id of this task log
     */
    public Long getId()
    {
        return id;
    }

    /**
     * Returns the ID of the Task that owns this TaskLog.
     * 
     * @return the id of the owner task.
     */
    public Long getTaskId()
    {
        // This throws a NullPointerException when no parent has been set, for example on a
        // deserialized log.
        return parent.getId();
    }

    /**
     * Sets the start time of this log.
     * 
     * @param startTime the Date time stamp to set the start time to
     */
    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    /**
     * Returns the start time of this log.
     * 
     * @return the start time of this log
     */
    public Date getStartTime()
    {
        return startTime;
    }

    /**
     * Sets the end time of this log.
     * 
     * @param endTime the Date time stamp to set the end time to
     */
    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    /**
     * Returns the end time of this log.
     */
    public Date getEndTime()
    {
        return endTime;
    }
    
    /**
     * Sets the result string.
     * @param s the result
     */
    public void setResult(String s)
    {
        result = s;
    }
    
    /**
     * Gets the result string.
     * @return the result
     */
    public String getResult()
    {
        return result;
    }
}
