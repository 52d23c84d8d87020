/*
 * Wraps a job so that its execute call can run on a separate thread, with the data map and result
 * code set beforehand.
 */
package com.talrabex.las.quartz;

import org.quartz.JobDataMap;

public class RunImmediatelyHelper implements Runnable {
	protected LASQuartzJob lasQuartzJob = null;
	protected JobDataMap jobDataMap = null;
	protected String resultCode = null;
	
	public RunImmediatelyHelper(LASQuartzJob theLasQuartzJob) {
		lasQuartzJob = theLasQuartzJob;
	}
	
	/**
	 * Call both setters before starting the thread, or execute gets null for the map and code.
	 */
	public void run() {
		try {
			lasQuartzJob.execute(jobDataMap, resultCode, true);
		} catch (Exception e) {}
	}

	public void setJobDataMap(JobDataMap map) {
		jobDataMap = map;
	}
	
	public JobDataMap getJobDataMap() {
		return jobDataMap;
	}
	
	public void setResultCode(String code) {
		resultCode = code;
	}
	
	public String getResultCode() {
		return resultCode;
	}
	
}
