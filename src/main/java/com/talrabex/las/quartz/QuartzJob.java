package com.talrabex.las.quartz;

import java.util.Date;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionException;

/**
 * What the schedulers ask of every task job, LAS or IIIF: run it from its job data map (by Quartz
 * or by hand) and record a run that happened outside Quartz.
 */
public interface QuartzJob extends Job {

	String getClassName();

	/**
	 * runForced runs the task even when it is not active.
	 */
	void execute(JobDataMap dataMap, String successCode, boolean runForced)
	throws JobExecutionException;

	/**
	 * This is for runs not started by Quartz, so that their times, status and result are still
	 * recorded.
	 */
	void record(JobDataMap dataMap, String taskStatus, String taskResult, Date startTime, Date endTime)
	throws Exception;
}
