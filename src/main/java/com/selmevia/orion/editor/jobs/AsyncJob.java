package com.selmevia.orion.editor.jobs;

import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The Quartz job of Editor.registerEvent: runs the tasks it was given ("JOBS") one after the
 * other; a failing task is logged and the next one still runs.
 */
public class AsyncJob implements Job {

	private static final Logger logger = Logger.getLogger(AsyncJob.class);

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		List<GenericTask> tasks = (List<GenericTask>) context.getJobDetail().getJobDataMap().get("JOBS");
		String id = context.getJobDetail().getJobDataMap().getString("ID");
		// Without a task list in the job data there is nothing to run, and the job ends without
		// error.
		if (tasks == null) {
			return;
		}
		for (GenericTask task : tasks) {
			// Each task has its own try, so a failure goes to both logs and the remaining tasks
			// still run.
			try {
				task.execute();
			} catch (Exception e) {
				logger.error("Background task " + id + " failed", e);
				task.getLogObject().log("failed: " + e.getMessage());
			}
		}
	}
}
