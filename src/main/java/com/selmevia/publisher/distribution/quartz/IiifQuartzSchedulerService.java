/*
 * Turns an IiifSchedulerInfo into a Quartz job and cron trigger, both named and grouped by the
 * task name, and removes them again. schedule and reschedule share one path: build the trigger and
 * the job data, take the per-name AbstractTask lock, delete any old job when rescheduling, and
 * schedule. After that it records a task log through a new job instance, starts the scheduler if
 * it is stopped, and can run the task at once on a new thread. A delete is refused while the
 * task's lock is in use unless it is part of a reschedule, and only a plain delete writes a
 * "deleted" log.
 */
package com.selmevia.publisher.distribution.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.task.AbstractTask;
import com.talrabex.las.util.ExceptionUtil;
import com.selmevia.publisher.distribution.IiifSchedulerInfo;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * Schedules, reschedules and deletes the IIIF tasks in Quartz, as the LAS scheduler does for the
 * LAS tasks: one job (and cron trigger) per task, named and grouped by the task name; every
 * change is recorded as a task log.
 */
public class IiifQuartzSchedulerService {

	protected final Log logger = LogFactory.getLog(getClass());

	protected Scheduler scheduler = null;
	protected IiifQuartzQueryService queryService = null;

	public String schedule(IiifSchedulerInfo sInfo) throws LASException {
		return schedule(sInfo, false);
	}

	public String reschedule(IiifSchedulerInfo sInfo) throws LASException {
		return schedule(sInfo, true);
	}

	public boolean deleteSchedule(IiifSchedulerInfo sInfo) throws LASException {
		return deleteSchedule(sInfo, false);
	}

	protected Class<? extends IiifQuartzJob> getJobClass(String taskType) throws LASException {
		// The type is compared with RESOURCE_DISCOVERY after its hyphens are removed, ignoring
		// case, and a null type also selects resource discovery.
		if (taskType == null || IiifSchedulerInfo.RESOURCE_DISCOVERY.equalsIgnoreCase(taskType.replace("-", ""))) {
			return IiifQuartzResourceDiscoveryJob.class;
		}
		// Any other type is rejected with an error.schedule exception.
		ExceptionUtil.throwLASException("error.schedule", "unknown task type " + taskType);
		return null;
	}

	protected boolean deleteSchedule(IiifSchedulerInfo sInfo, boolean reschedule) throws LASException {
		boolean isDeleted = false;
		Date startTime = new Date();
		String jobName = sInfo.getTaskName();
		try {
			JobDetail scheduledJobDetail = scheduler.getJobDetail(jobName, jobName);
			// Deleting a job that Quartz does not hold is an error, not a false return.
			if (scheduledJobDetail == null) {
				ExceptionUtil.throwLASException("error.specified-job-does-not-exist-for-delete");
			}
			// A lock in use means the task is running. A plain delete refuses then, while a
			// reschedule has already made this check before it calls in.
			if (AbstractTask.isTaskLockUsed(jobName) && !reschedule) {
				ExceptionUtil.throwLASException("error.cannot-delete-task-while-executing");
			}
			// When called from schedule, the same monitor is entered again, which Java permits
			// because monitors are reentrant.
			synchronized (AbstractTask.getTaskLock(jobName)) {
				isDeleted = scheduler.deleteJob(jobName, jobName);
				if (isDeleted && !reschedule) {
					// The log is written by a new instance of the stored job class, using the
					// stored job data, the start time and the current time.
					IiifQuartzJob job = (IiifQuartzJob) scheduledJobDetail.getJobClass().newInstance();
					job.record(scheduledJobDetail.getJobDataMap(), "deleted", "deleted", startTime, new Date());
				}
				// The lock entry is removed whether or not deleteJob succeeded.
				AbstractTask.removeTaskLock(jobName);
			}
		} catch (LASException le) {
			throw le;
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionUtil.throwLASException("error.delete-scheduled-job", e.getMessage());
		}
		return isDeleted;
	}

	protected JobDetail createJobDetail(String jobName, IiifSchedulerInfo sInfo, Class<?> jobClass) {
		// Name and group are both jobName; every lookup here and in the query service relies on
		// that.
		JobDetail jobDetail = new JobDetail(jobName, jobName, jobClass);
		JobDataMap dataMap = jobDetail.getJobDataMap();
		dataMap.put(IiifSchedulerInfo.NAME, jobName);
		dataMap.put(IiifSchedulerInfo.TASK_TYPE, sInfo.getTaskType());
		dataMap.put(IiifSchedulerInfo.URI, sInfo.getUri());
		dataMap.put(IiifSchedulerInfo.CRON_EXPRESSION, sInfo.getCronExpression());
		dataMap.put(IiifSchedulerInfo.STATUS, sInfo.getStatus());
		dataMap.put(IiifSchedulerInfo.COLLECTION_NAME, sInfo.getCollectionName());
		dataMap.put(IiifSchedulerInfo.INSTITUTION_NAME, sInfo.getInstitutionName());
		dataMap.put(IiifSchedulerInfo.COLLECTION_TYPE, sInfo.getCollectionType());
		// Flags are stored as strings; the query service parses WEEK back with
		// Boolean.parseBoolean.
		dataMap.put(IiifSchedulerInfo.WEEK, Boolean.toString(sInfo.isWeekly()));
		dataMap.put(IiifSchedulerInfo.RUN_SCHEDULED_TASK_IMMEDIATELY, Boolean.toString(sInfo.isRunScheduledTaskImmediately()));
		return jobDetail;
	}

	protected String schedule(IiifSchedulerInfo sInfo, boolean reschedule) throws LASException {
		Date startTime = new Date();
		String jobName = sInfo.getTaskName();
		// With no name, the task id becomes the job name and is written back to sInfo so later
		// deletes use the same key; e.g. id 42 gives job "42".
		if (jobName == null) {
			jobName = String.valueOf(sInfo.getTaskId());
			sInfo.setTaskName(jobName);
		}
		JobDetail jobDetail = null;
		try {
			CronTrigger cronTrigger = new CronTrigger(jobName, jobName, jobName, jobName);
			try {
				// An unparsable cron expression raises error.cron-expression before anything in
				// the scheduler changes.
				cronTrigger.setCronExpression(new CronExpression(sInfo.getCronExpression()));
			} catch (ParseException e) {
				ExceptionUtil.throwLASException("error.cron-expression", e.getMessage());
			}
			jobDetail = createJobDetail(jobName, sInfo, getJobClass(sInfo.getTaskType()));
			// Checked before the lock is taken, so rescheduling a running task fails at once.
			if (reschedule && AbstractTask.isTaskLockUsed(jobName)) {
				ExceptionUtil.throwLASException("error.cannot-reschedule-or-delte-task-while-executing");
			}
			synchronized (AbstractTask.getTaskLock(jobName)) {
				// The old job is removed only when rescheduling and only if it exists; with
				// reschedule true, deleteSchedule skips the running check and writes no log. A
				// plain schedule over an existing name fails in scheduleJob, because Quartz
				// refuses a duplicate job.
				if (reschedule && scheduler.getJobDetail(jobName, jobName) != null) {
					deleteSchedule(sInfo, true);
				}
				scheduler.scheduleJob(jobDetail, cronTrigger);
				AbstractTask.removeTaskLock(jobName);
			}
			// The log is recorded after the lock is released, with sInfo's status and "scheduled"
			// or "rescheduled" as the result.
			IiifQuartzJob job = (IiifQuartzJob) jobDetail.getJobClass().newInstance();
			job.record(jobDetail.getJobDataMap(), sInfo.getStatus(), reschedule ? "rescheduled" : "scheduled", startTime, new Date());
			// The first schedule call starts a scheduler that is not yet running.
			if (!scheduler.isStarted()) {
				scheduler.start();
			}
			// The immediate run comes on top of the cron schedule and uses the job instance that
			// recorded the log.
			if (sInfo.isRunScheduledTaskImmediately()) {
				runTaskImmediately(job, jobDetail.getJobDataMap(), "run-immediately-completed");
			}
		} catch (LASException le) {
			throw le;
		} catch (SchedulerException se) {
			se.printStackTrace();
			ExceptionUtil.throwLASException("error.schedule", se.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionUtil.throwLASException("error.schedule", e.getMessage());
		}
		return jobName;
	}

	/**
	 * Runs the task now in its own thread, forced even when not active.
	 */
	protected void runTaskImmediately(final IiifQuartzJob job, final JobDataMap jobDataMap, final String resultCode) {
		// Runs on its own thread so schedule returns without waiting; an exception from the run is
		// only logged, because no caller is left to receive it.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					job.execute(jobDataMap, resultCode, true);
				} catch (Exception e) {
					logger.error("runTaskImmediately(..)", e);
				}
			}
		});
		thread.start();
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public IiifQuartzQueryService getQueryService() {
		return queryService;
	}

	public void setQueryService(IiifQuartzQueryService queryService) {
		this.queryService = queryService;
	}
}
