package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.service.CronService;
import com.talrabex.las.service.QueryService;
import com.talrabex.las.service.SchedulerService;
import com.talrabex.las.task.AbstractTask;
import com.talrabex.las.task.archiver.Archiver;
import com.talrabex.las.task.archiver.ReArchiver;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.quartz.QuartzDataMapper;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * Quartz-backed scheduling service. Each task uses one name for its job, job group, trigger and
 * trigger group, so every lookup and delete passes that name twice.
 */
public class LASQuartzSchedulerService implements SchedulerService {

	protected final Log logger = LogFactory.getLog(getClass());

	protected Scheduler scheduler = null;

	protected CronService cronService = null;

	protected QueryService queryService = null;

	/**
	 * Delete a existing schedule.
	 * 
	 * @param sInfo
	 *            SchedulerInformation for the schedule to be deleted.
	 * 
	 * @return true if a schedule has been deleted; otherwise false.
	 * 
	 * @throws LASException
	 *             if there is an exception.
	 */
	public boolean deleteSchedule(SchedulerInformation sInfo)
			throws LASException {
		return deleteSchedule(sInfo, false);
	}

	/**
	 * The reschedule flag lets schedule() drop the old job while it already holds the task lock.
	 * In that mode the running-task check is skipped and no "deleted" record is written, so the
	 * old job leaves no trace of deletion.
	 */
	protected boolean deleteSchedule(SchedulerInformation sInfo,
			boolean reschedule) throws LASException {
		boolean isDeleted = false;
		Date startTime = new Date();
		
		String jobName = sInfo.getTaskName();
		// A caller may pass only the task id. The resolved name is written back into sInfo so that
		// later steps and callers use the same name.
		if (jobName == null) {
			jobName = queryService.getTaskName(sInfo.getTaskId());
			sInfo.setTaskName(jobName);
		}
		
		String groupName = jobName;

		try {
			JobDetail scheduledJobDetail = null;

			scheduledJobDetail = scheduler.getJobDetail(jobName, groupName);

			if (scheduledJobDetail != null) {
				// A plain delete is refused while the task lock is in use. A reschedule has
				// already made this check itself before it calls in here.
				if (AbstractTask.isTaskLockUsed(jobName) == true && !reschedule) { // a task is executing
					ExceptionUtil.throwLASException("error.cannot-delete-task-while-executing");
				}
				
				// Deleting under the task's lock keeps the removal from overlapping a run or a
				// reschedule of the same name.
				synchronized(AbstractTask.getTaskLock(jobName)) {
					isDeleted = scheduler.deleteJob(jobName, groupName);
									
					LASQuartzJob lasQuartzJob = null;
					
					if (isDeleted == true && !reschedule) {
						// A fresh instance of the job's own class is built only to write the audit
						// record. Its class must therefore have a public no-arg constructor.
						lasQuartzJob = (LASQuartzJob) scheduledJobDetail.getJobClass().newInstance();
						lasQuartzJob.record(scheduledJobDetail.getJobDataMap(), "deleted", "deleted", startTime, new Date());
						// The lock entry is dropped only on a real delete. A reschedule keeps the
						// same name and needs the lock again straight away.
						AbstractTask.removeTaskLock(jobName);
					}
				}
			} else {
				ExceptionUtil.throwLASException("error.specified-job-does-not-exist-for-delete");
			}
			
		} catch (LASException le) {
			throw le;
		} catch (SchedulerException se) {
			se.printStackTrace();
			ExceptionUtil.throwLASException("error.delete-scheduled-job", se.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionUtil.throwLASException("error.delete-scheduled-job", e.getMessage());
		}
				
		return isDeleted;
	}

	/**
	 * Get the Scheduler.
	 * 
	 * @return Scheduler.
	 */
	public Scheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Reschedule a existing schedule.
	 * 
	 * @param sInfo
	 *            SchedulerInformation for the schedule to be rescheduled.
	 * 
	 * @return true if a schedule has been rescheduled; otherwise false.
	 * 
	 * @throws LASException
	 *             if there is an exception.
	 */
	public boolean reschedule(SchedulerInformation sInfo) throws LASException {
		String result = null;

		String taskType = sInfo.getTaskType();

		if ("archiver-collection-index-creator".equals(taskType)) {
			result = scheduleArchiverCollectionIndexCreator(sInfo, true);
		} else if ("archiver".equals(taskType)) {
			result = scheduleArchiver(sInfo, true);
		} else if ("loader".equals(taskType)) {
			result = scheduleLoader(sInfo, true);
		} else if ("collection-index-creator".equals(taskType)) {
			result = scheduleCollectionIndexCreator(sInfo, true);
		} else if ("url-requester".equals(taskType)) {
			result = scheduleURLRequester(sInfo, true);
		}

		// An unknown task type leaves result null, so the method returns false and schedules
		// nothing.
		return result != null;
	}

	protected JobDetail createJobDetail(String jobDetailStr, String jobGroupStr, SchedulerInformation sInfo,
			Class<?> lasQuartzJobClass) {
		JobDetail jobDetail = new JobDetail(jobDetailStr, jobGroupStr, 
				(Class<?>) lasQuartzJobClass);

		JobDataMap dataMap = jobDetail.getJobDataMap();

		// Every key written here is what the job reads back when it runs. Renaming a key without
		// changing the reader breaks that task type.
		dataMap.put("TASK_NAME", jobDetailStr);
		dataMap.put("TASK_TYPE", sInfo.getTaskType());
		dataMap.put("DESCRIPTION", sInfo.getDescription());
		dataMap.put("DIRECTORY_PATH", sInfo.getDirectoryPath());
		dataMap.put("TARGET_URL", sInfo.getTargetURL());
		dataMap.put("USER_MANAGER_ADDRESS", sInfo.getUserServerAddress());
		dataMap.put("USER_NAME", sInfo.getUserName());
		dataMap.put("PASSWORD", sInfo.getPassword());
		dataMap.put("INSTITUTION_ID", sInfo.getInstitutionId());
		// The collection id is stored as a string, so the job data map holds text rather than a
		// Long.
		dataMap.put("COLLECTION_ID", Long.toString(sInfo.getCollectionId()));
		dataMap.put("COLLECTION_NAME", sInfo.getCollectionName());
		dataMap.put("VC_ID", sInfo.getVcId());
		dataMap.put("THEME", sInfo.getTheme());
		dataMap.put("HEADER_GRAPHIC_URL", sInfo.getHeaderGraphicURL());
		dataMap.put("CANONICAL_SERVER_ADDRESS", sInfo.getCanonicalServerAddress());
		dataMap.put("ACCESS_LEVEL", sInfo.getAccessLevel());
		dataMap.put("USER_GROUP", sInfo.getUserGroup());
		dataMap.put("STATUS", sInfo.getStatus());
		dataMap.put("URL_REQUESTER_METHOD", sInfo.getUrlRequesterMethod());

		// Each array is spread over several indexed keys under the given prefix.
		// LASQuartzURLRequesterJob reads "NAME" and "VALUE" back with the same prefixes.
		QuartzDataMapper.populateArrayFields(dataMap, "NAME", sInfo.getNames());
		QuartzDataMapper.populateArrayFields(dataMap, "VALUE", sInfo.getValues());

		QuartzDataMapper.populateArrayFields(dataMap, "WHERE_FIELD", sInfo.getWhereFields());
		QuartzDataMapper.populateArrayFields(dataMap, "WHERE_FIELD_DISPLAY_NAME", sInfo.getWhereFieldDisplayNames());
		// The "WHAT_FILED" spelling is a stored key and must match whatever reads it.
		QuartzDataMapper.populateArrayFields(dataMap, "WHAT_FILED", sInfo.getWhatFields());
		QuartzDataMapper.populateArrayFields(dataMap, "WHAT_FILED_DISPLAY_NAME", sInfo.getWhatFieldDisplayNames());
		QuartzDataMapper.populateArrayFields(dataMap, "WHEN_FIELD", sInfo.getWhenFields());
		QuartzDataMapper.populateArrayFields(dataMap, "WHEN_FIELD_DISPLAY_NAME", sInfo.getWhenFieldDisplayNames());
		QuartzDataMapper.populateArrayFields(dataMap, "WHO_FIELD", sInfo.getWhoFields());
		QuartzDataMapper.populateArrayFields(dataMap, "WHO_FIELD_DISPLAY_NAME", sInfo.getWhoFieldDisplayNames());
		QuartzDataMapper.populateArrayFields(dataMap, "SUMMARY_FIELD", sInfo.getSummaryFields());
		QuartzDataMapper.populateArrayFields(dataMap, "SUMMARY_FIELD_DISPLAY_NAME", sInfo.getSummaryFieldDisplayNames());
		QuartzDataMapper.populateArrayFields(dataMap, "TITLE_FIELD", sInfo.getTitleFields());
		QuartzDataMapper.populateArrayFields(dataMap, "TITLE_FIELD_DISPLAY_NAME", sInfo.getTitleFieldDisplayNames());
		
		// Archivers store no time fields, because createCronTrigger builds their cron expression
		// itself. Only archivers carry the orphan-media flag.
		if (!"archiver".equals(sInfo.getTaskType())) {
			dataMap.put("SECONDS", sInfo.getSeconds());
			dataMap.put("MINUTES", sInfo.getMinutes());
			dataMap.put("HOURS", sInfo.getHours());
			dataMap.put("WEEK", Boolean.toString(sInfo.isWeekly()));
			dataMap.put("MONTH", sInfo.getMonth());
			dataMap.put("DAY_OF_MONTH", sInfo.getDayOfMonth());
			dataMap.put("DAY_OF_WEEK", sInfo.getDayOfWeek());
			dataMap.put("CRON_EXPRESSION", sInfo.getCronExpression());
		} else {
			dataMap.put("MIGRATION_EXCLUDE_ORPHAN_MEDIA", sInfo.isExcludeOrphan());
		}
		
		dataMap.put("RUN_SCHEDULED_TASK_IMMEDIATELY", Boolean.toString(sInfo.isRunScheduledTaskImmediately()));
		return jobDetail;
	}

	protected CronTrigger createCronTrigger(String cronTriggerStr,
			String triggerGroupStr, String jobDetailStr, String jobGroupStr,
			SchedulerInformation sInfo) throws LASException {
		CronTrigger cronTrigger = null;

		cronTrigger = new CronTrigger(cronTriggerStr, triggerGroupStr, 
				jobDetailStr, jobGroupStr);

		try {
			// A cron expression given by the caller wins. Without one, the expression is built
			// from the time fields held in sInfo.
			if (sInfo.getCronExpression() == null) {
				// Archivers get fixed monthly fields (month "1", day of month "1", not weekly)
				// before the expression is built. This changes sInfo for the caller too.
				if ("archiver".equals(sInfo.getTaskType())) {
					sInfo.setWeekly(false);
					sInfo.setMonth(new String[] { "1" });
					sInfo.setDayOfMonth(new String[] { "1" });
				}

				cronService.populateCronExpression(sInfo);
			}

			// A malformed expression throws ParseException. The handler logs it and turns it into
			// an "error.cron-expression" LASException.
			CronExpression cexp = new CronExpression(sInfo.getCronExpression());

			cronTrigger.setCronExpression(cexp);
		} catch (ParseException e) {
			logger.error("e.getMessage: " + e.getMessage());
			logger.error("e.localizedmsg: " + e.getLocalizedMessage());
			logger.error("e.cause: " + e.getCause());
			ExceptionUtil.throwLASException("error.cron-expression", e.getMessage());
		}

		return cronTrigger;
	}

	protected String getJobName(boolean reschedule, SchedulerInformation sInfo,
			long timeMillis) throws LASException {
		String jobName = null;

		if (reschedule) {
			jobName = sInfo.getTaskName();
			if (jobName == null) {
				jobName = queryService.getTaskName(sInfo.getTaskId());
			}
		} else {
			String collectionName = sInfo.getCollectionName();
			
			// A new name is the collection name cut to 50 characters, plus "-" and the time in
			// milliseconds. For example "Maps" at 1700000000000 gives "Maps-1700000000000". A null
			// collection name yields "null-<millis>".
			if (collectionName != null && collectionName.length() > 50) {
				jobName = collectionName.substring(0, 50) + "-" + Long.toString(timeMillis);
			} else {
				jobName = collectionName + "-" + Long.toString(timeMillis);
			}
		}
		
		return jobName;
	}

	/**
	 * Schedule the given task according to its task type.
	 * 
	 * @param sInfo
	 *            SchedulerInformation for the schedule to be created.
	 * 
	 * @return name of the scheduled job, or null if the task type is not
	 *         handled.
	 * 
	 * @throws LASException
	 *             if there is an exception.
	 */
	public String schedule(SchedulerInformation sInfo) throws LASException {
		String jobName = null;

		// Unlike reschedule(), this does not handle "url-requester" and returns null for it.
		if ("archiver-collection-index-creator".equals(sInfo.getTaskType())) {
			jobName = scheduleArchiverCollectionIndexCreator(sInfo);
		} else if ("loader".equals(sInfo.getTaskType())) {
			jobName = scheduleLoader(sInfo);
		} else if ("archiver".equals(sInfo.getTaskType())) {
			jobName = scheduleArchiver(sInfo);
		} else if ("collection-index-creator".equals(sInfo.getTaskType())) {
			jobName = scheduleCollectionIndexCreator(sInfo);
		}

		return jobName;
	}

	@SuppressWarnings("deprecation")
	protected String schedule(SchedulerInformation sInfo, Class<?> lasQuartzJobClass,
			boolean reschedule) throws LASException {
		Date startTime = new Date();
		
		// The clock is read once, so the generated name stays fixed for this whole call.
		long timeMillis = System.currentTimeMillis(); // this is retrieved once, so it is static in a timed cycle.
		
		String jobName = null;
		
		if (sInfo.getTaskName() == null) {
			jobName = getJobName(reschedule, sInfo, timeMillis);
			sInfo.setTaskName(jobName);
		} else {
			jobName = sInfo.getTaskName();
		}
		
		logger.debug("schedule(..): jobName = " + jobName + ", cronExpression = " + sInfo.getCronExpression());
		
		String jobGroupStr = jobName;
		String cronTriggerStr = jobName;
		String triggerGroupStr = jobName;

		try {
			JobDetail scheduledJobDetail = null;

			scheduledJobDetail = scheduler.getJobDetail(jobName, jobGroupStr);

			// set archiver immediately by default
			CronTrigger cronTrigger = null;
			// Archivers always run at once on scheduling, whatever the caller asked for.
			if ("archiver".equals(sInfo.getTaskType())) {
				sInfo.setRunScheduledTaskImmediately(true);
			}

			// The trigger is built before the existence check. A bad cron expression therefore
			// fails even when the job already exists.
			cronTrigger = createCronTrigger(cronTriggerStr, triggerGroupStr,
					jobName, jobGroupStr, sInfo);

			JobDetail jobDetail = null;

			// if the job is already scheduled, this will return non-NULL
			// (that usually indicates the update case for loader)
			LASQuartzJob lasQuartzJob = null;
			
			logger.debug("schedule(..): scheduledJobDetail = " + scheduledJobDetail + ", reschedule = " + reschedule);
			
			// An existing job with reschedule false is left untouched. In that case jobDetail and
			// lasQuartzJob stay null.
			if (scheduledJobDetail == null || reschedule) {
				String taskResult = null;
				jobDetail = createJobDetail(jobName, jobGroupStr, sInfo, lasQuartzJobClass);
				
				if (sInfo.getCanonicalServerAddress() != null && sInfo.getCanonicalServerAddress().length() > 0) {
					Pattern p = Pattern.compile("http://([^<>\\s]+)/luna/servlet", Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(sInfo.getCanonicalServerAddress());
					if (!m.find()) {
						ExceptionUtil.throwLASException("error.canonical-server-address-format");
					}
				}
				
				// A reschedule is refused while the task is running, because the old job would be
				// deleted under it.
				if (AbstractTask.isTaskLockUsed(jobName) == true && reschedule) { // a task is executing
					ExceptionUtil.throwLASException("error.cannot-reschedule-or-delte-task-while-executing");
				}
				
				synchronized(AbstractTask.getTaskLock(jobName)) {
					if (reschedule) {
						// Delete and re-add happen inside one lock. Another user of the same lock
						// cannot see the job missing in between.
						deleteSchedule(sInfo, true);
					}
					
					logger.debug("schedule(..): now scheduling " + jobName);
					scheduler.scheduleJob(jobDetail, cronTrigger);
					
					taskResult = reschedule ? "rescheduled" : "scheduled";
					// The lock entry is removed once scheduling is done. It is created again the
					// next time it is needed.
					AbstractTask.removeTaskLock(jobName);
				}
				
				lasQuartzJob = (LASQuartzJob) jobDetail.getJobClass()
				.newInstance();
				
				// A newly scheduled loader is recorded as "inactive". Every other case records the
				// status from sInfo.
				if ("loader".equals(sInfo.getTaskType()) && !reschedule) {
					lasQuartzJob.record(jobDetail.getJobDataMap(), "inactive", taskResult, startTime, new Date());
				} else {
					lasQuartzJob.record(jobDetail.getJobDataMap(), sInfo.getStatus(), taskResult, startTime, new Date());
				}
			}

			if (! scheduler.isStarted()) {
				scheduler.start();
			}

			// If the job already existed and this is not a reschedule, jobDetail is null here.
			// An immediate run then uses the existing job's detail and class.
			if (sInfo.isRunScheduledTaskImmediately() == true) {
				if (jobDetail == null) {
					jobDetail = scheduledJobDetail;
					lasQuartzJob = (LASQuartzJob) jobDetail.getJobClass().newInstance();
				}
				runTaskImmediately(lasQuartzJob, jobDetail.getJobDataMap(), "run-immediately-completed");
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
		
		// This 1 ms pause makes a following call read a later clock value. Two back-to-back
		// schedules of the same collection then get different names.
		try {
			Thread.sleep(1);
		} catch (InterruptedException ie) {
			
		}

		return jobName;
	}


	/**
	 * Get a scheduler to execute the given archiver task.
	 * 
	 * @param sInfo
	 *            SchedulerInformation to store the scheduling information.
	 * 
	 * @return name of the scheduled job.
	 *            
	 * @throws LASException
	 *            if there is an exception.
	 */
	public String scheduleArchiver(SchedulerInformation sInfo) throws LASException {
		return scheduleArchiver(sInfo, false);
	}

	/**
	 * Get a scheduler to execute the given archiver task.
	 * 
	 * @param sInfo
	 *            SchedulerInformation to store the scheduling information.
	 * 
	 * @return name of the scheduled job.
	 *            
	 * @throws LASException
	 *            if there is an exception.
	 */
	public String scheduleArchiver(SchedulerInformation sInfo, boolean reschedule) throws LASException {
		return schedule(sInfo, LASQuartzArchiverJob.class, reschedule);
	}

	/**
	 * Get a scheduler to execute the given archiver collection index creator
	 * task.
	 * 
	 * @param sInfo
	 *            SchedulerInformation to store the scheduling information.
	 * 
	 * @return name of the scheduled job.
	 * 
	 * @throws LASException
	 *             if there is an exception.
	 */
	public String scheduleArchiverCollectionIndexCreator(SchedulerInformation sInfo) throws LASException {
		return scheduleArchiverCollectionIndexCreator(sInfo, false);
	}

	/**
	 * Get a scheduler to execute the given archiver collection index creator
	 * task.
	 * 
	 * @param sInfo
	 *            SchedulerInformation to store the scheduling information.
	 * 
	 * @return name of the scheduled job.
	 * 
	 * @throws LASException
	 *             if there is an exception.
	 */
	public String scheduleArchiverCollectionIndexCreator(SchedulerInformation sInfo, boolean reschedule)
	throws LASException {
		return schedule(sInfo, LASQuartzArchiverCollectionIndexCreatorJob.class, reschedule);
	}

	/**
	 * Get a scheduler to execute the given collection index creator task.
	 * 
	 * @param sInfo
	 *            SchedulerInformation to store the scheduling information.
	 * 
	 * @return name of the scheduled job.
	 * 
	 * @throws LASException
	 *             if there is an exception.
	 */
	public String scheduleCollectionIndexCreator(SchedulerInformation sInfo) throws LASException {
		return scheduleCollectionIndexCreator(sInfo, false);
	}

	/**
	 * Retry the archiving or indexing of an existing archive task.
	 * 
	 * @param sInfo
	 *            SchedulerInformation identifying the archive task.
	 * 
	 * @return true if the retry has been started; otherwise false.
	 */
	public boolean retryArchiveIndex(SchedulerInformation sInfo) {
		boolean retryStarted = false;

		String jobName = sInfo.getTaskName();
		
		if (jobName == null) {
			jobName = queryService.getTaskName(sInfo.getTaskId());
			sInfo.setTaskName(jobName);
		}
		
		logger.debug("retryArchiveIndex(..): jobName = " + jobName);
		
		String groupName = jobName;

		try {
			JobDetail scheduledJobDetail = null;
			
			scheduledJobDetail = scheduler.getJobDetail(jobName, groupName);

			if (scheduledJobDetail != null) {
				logger.debug("retryArchiveIndex(..): found the job detail for " + jobName);
				
				LASQuartzJob lasQuartzJob = 
					(LASQuartzJob) scheduledJobDetail.getJobClass().newInstance(); 
				
				logger.debug("retryArchiveIndex(..): class name = " + lasQuartzJob.getClassName());
				
				// Only archiver jobs can be retried. Any other job class is rejected with
				// "error.not-archive-task".
				if (lasQuartzJob != null &&
						lasQuartzJob instanceof LASQuartzArchiverJob) {
					
					// An archiver is re-run at once on the calling thread, reusing the stored job
					// data and taking its id from sInfo. Other archive types run on a new thread.
					if ("archiver".equals(sInfo.getTaskType())) {
						lasQuartzJob = new LASQuartzReArchiverJob();
						lasQuartzJob.setTask(new Archiver());
						((LASQuartzReArchiverJob) lasQuartzJob).loadProperties(scheduledJobDetail.getJobDataMap());
						ReArchiver archiver = ReArchiver.copyArchiver((Archiver) lasQuartzJob.getTask());
						
						archiver.setId(sInfo.getTaskId());
						archiver.setCollectStatus(6);
						archiver.execute();
					} else {
						logger.debug("retryArchiveIndex(..): confirmed the task is an archive task.");
						lasQuartzJob = new LASQuartzReArchiverCollectionIndexCreatorJob();
						runTaskImmediately(lasQuartzJob, scheduledJobDetail.getJobDataMap(), "retry-archive-index-completed");
					}
					
					retryStarted = true;
				} else {
					ExceptionUtil.throwLASException("error.not-archive-task");
				}
			} else {
				// For archivers a missing job is not an error, and the method returns false. Other
				// types raise "error.specified-job-does-not-exist-for-rearchive".
				if (!"archiver".equals(sInfo.getTaskType())) {
					ExceptionUtil.throwLASException("error.specified-job-does-not-exist-for-rearchive");
				}
			}
		} catch (SchedulerException se) {
			se.printStackTrace();
			ExceptionUtil.throwLASException("error.rearchive-scheduled-job", se.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionUtil.throwLASException("error.rearchive-scheduled-job", e.getMessage());
		}

		return retryStarted;
	}

	/**
	 * Retry an existing archiver.
	 * 
	 * @param sInfo
	 *            SchedulerInformation to store the scheduling information.
	 * 
	 * @return always true.
	 */
	public boolean retryArchive(SchedulerInformation sInfo) {
		// sInfo is not used here. The ReArchiver runs with only its collect status set, on the
		// calling thread.
		ReArchiver nextReArchiver = new ReArchiver();
		nextReArchiver.setCollectStatus(6);
		nextReArchiver.execute();
		
		return true;
	}

	/**
	 * Get a scheduler to execute the given loader task.
	 * 
	 * @param sInfo
	 *            SchedulerInformation that encloses a number of properties for
	 *            the scheduled task.
	 * 
	 * @return name of the scheduled job.
	 * 
	 * @throws LASException
	 *             if there is an exception.
	 */
	public String scheduleLoader(SchedulerInformation sInfo) throws LASException {
		return scheduleLoader(sInfo, false);
	}

	/**
	 * Get a scheduler to execute the given URL requester task.
	 * 
	 * @param sInfo
	 *            SchedulerInformation to store the scheduling information.
	 * 
	 * @return name of the scheduled job.
	 * 
	 * @throws LASException
	 *             if there is an exception.
	 */
	public String scheduleURLRequester(SchedulerInformation sInfo) throws LASException {
		return scheduleURLRequester(sInfo, false);
	}

	public String scheduleCollectionIndexCreator(SchedulerInformation sInfo,
			boolean reschedule) throws LASException {
		return schedule(sInfo, LASQuartzCollectionIndexCreatorJob.class, reschedule);
	}

	/**
	 * Get a scheduler to execute the given loader task.
	 * 
	 * Note that use of this feature is deprecated.
	 * 
	 * @param sInfo
	 *            SchedulerInformation to store the scheduling information.
	 * 
	 * @return name of the scheduled job.
	 * 
	 * @throws LASException
	 *             if there is an exception.
	 */
	@Deprecated
	public String scheduleLoader(SchedulerInformation sInfo, boolean reschedule)
			throws LASException {
		return schedule(sInfo, LASQuartzLoaderJob.class, reschedule);
	}

	/**
	 * Get a scheduler to execute the given URL requester task.
	 * 
	 * @param sInfo
	 *            SchedulerInformation to store the scheduling information.
	 * 
	 * @return name of the scheduled job.
	 * 
	 * @throws LASException
	 *             if there is an exception.
	 */
	public String scheduleURLRequester(SchedulerInformation sInfo, boolean reschedule)
			throws LASException {
		return schedule(sInfo, LASQuartzURLRequesterJob.class, reschedule);
	}

	public void setScheduler(Scheduler theScheduler) {
		this.scheduler = theScheduler;
	}

	public QueryService getQueryService() {
		return queryService;
	}

	public void setQueryService(QueryService queryService) {
		this.queryService = queryService;
	}

	public void setCronService(CronService theCronService) {
		this.cronService = theCronService;
	}

	public CronService getCronService() {
		return this.cronService;
	}

	/**
	 * The job runs on a new, unmanaged thread, so this returns before the job finishes. Failures
	 * there are never seen by the caller.
	 */
	protected void runTaskImmediately(LASQuartzJob lasQuartzJob, JobDataMap jobDataMap,
			String resultCode) {
		RunImmediatelyHelper helper = 
			new RunImmediatelyHelper(lasQuartzJob);
		
		helper.setJobDataMap(jobDataMap);
		helper.setResultCode(resultCode);
		
		Thread thread = new Thread(helper);
		thread.start();
	}
}
