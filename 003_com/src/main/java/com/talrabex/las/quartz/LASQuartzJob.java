/*
 * Defines what the job classes offer beyond Quartz's Job: running the loaded task directly,
 * running from a data map with a chosen success code and force flag, recording a run timed
 * elsewhere, and access to the task and its entity name.
 */
package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.task.Task;

import java.util.Date;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionException;

public interface LASQuartzJob extends Job {

	void execute() 
    throws LASException;
	String getClassName();
	Task getTask();
	void setTask(Task theTask);
	void execute(JobDataMap dataMap, String successCode, boolean isManual)
    throws JobExecutionException;
	public void record(JobDataMap dataMap, String taskStatus, String taskResult, Date startTime, Date endTime)
    throws LASException;
}
