/*
 * Records one run of a task: when it started and ended, a result string, and the task it belongs
 * to. The string constants are labels for run results, such as completed or rescheduled.
 */
package com.talrabex.las.task;

import java.io.Serializable;
import java.util.Date;

/**
 * Log entry for an execution of a {@link com.talrabex.las.task.Task Task} object.
 *
 */
public class TaskLog implements Serializable {

    public static final long serialVersionUID = 5008L;

    public static final String COMPLETED = "completed";

    public static final String RUN_IMMEDIATELY_COMPLETED = "run-immediately-completed";

    public static final String SCHEDULED = "scheduled";

    public static final String DELETED = "deleted";

    public static final String RESCHEDULED = "rescheduled";

    protected Long id = null;

    protected int index = 0;

    protected Date startTime = null;

    protected Date endTime = null;

    /**
     * Marked transient, so it is not written when a log is serialized; a deserialized log has a
     * null parent until setParent is called again.
     */
    protected transient Task parent = null;

    protected String result = null;

    public void setId(Long id) {
        this.id = id;
    }

    public void setParent(Task task) {
        this.parent = task;
    }

    public Task getParent() {
        return this.parent;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Reads the id through parent, so it throws NullPointerException when no parent has been set.
     */
    public Long getTaskId() {
        return parent.getId();
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return this.result;
    }
}
