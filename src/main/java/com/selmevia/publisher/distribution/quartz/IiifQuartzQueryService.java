/*
 * Queries IIIF tasks and their logs through Hibernate, and reads the matching job data from
 * Quartz. Every database read goes through the protected getScheduledTaskList or getTaskLogList.
 * Each one holds DBUtil's lock around a begin/commit transaction, and on a HibernateException it
 * rolls back and raises an LASException. getTaskSchedulerInformation finds a task by id, then
 * loads the Quartz job whose name and group both equal the task name and copies that job's data
 * into an IiifSchedulerInfo. getLatestPublishingSchedulerInformation uses it for the task with the
 * highest id. The scheduler must be set before any schedule lookup.
 */
package com.selmevia.publisher.distribution.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;
import com.selmevia.publisher.common.util.db.DBUtil;
import com.selmevia.publisher.distribution.IiifSchedulerInfo;
import com.selmevia.publisher.distribution.task.IiifTask;
import com.selmevia.publisher.distribution.task.IiifTaskLog;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;

/**
 * Reads the IIIF tasks and their logs from the database, and their schedules from Quartz.
 */
@SuppressWarnings("unchecked")
public class IiifQuartzQueryService {

	protected final Log logger = LogFactory.getLog(getClass());

	protected Scheduler scheduler = null;

	/**
	 * The information of the newest IIIF task (the highest id). IIIF tasks belong to no LAS
	 * collection, so the collection arguments are not used.
	 */
	public IiifSchedulerInfo getLatestPublishingSchedulerInformation(String institutionId, long collectionId, String vcId)
			throws LASException {
		// A null first result, a maximum of 1 and descending id order return at most the one task
		// with the highest id; deleted tasks are included because isOnlyActive is false.
		List<IiifTask> taskList = getScheduledTaskList(null, 1, null, null, false, "id", false);
		if (taskList == null || taskList.isEmpty()) {
			return null;
		}
		IiifTask task = taskList.get(0);
		// This reads the task again by id and gives null when Quartz no longer holds a job under
		// the task's name.
		IiifSchedulerInfo sInfo = getTaskSchedulerInformation(task.getId());
		if (sInfo == null) {
			// the task is no longer scheduled (deleted): its id still counts
			sInfo = new IiifSchedulerInfo();
			sInfo.setTaskId(task.getId());
			sInfo.setTaskName(task.getName());
			sInfo.setUri(task.getUri());
		}
		return sInfo;
	}

	public List<IiifTask> getScheduledTaskByUri(Integer firstResult, Integer maxResult, String uri, boolean isOnlyActive)
			throws LASException {
		return getScheduledTaskList(firstResult, maxResult, null, uri, isOnlyActive, "id", true);
	}

	public List<IiifTask> getScheduledTaskList(int firstResult, int maxResult, boolean isOnlyActive) throws LASException {
		return getScheduledTaskList(firstResult, maxResult, null, null, isOnlyActive, "id", true);
	}

	/**
	 * Every filter is optional; only active means any status but "deleted".
	 */
	protected List<IiifTask> getScheduledTaskList(Integer firstResult, Integer maxResult, Long taskId, String uri,
			boolean isOnlyActive, String sortProperty, boolean isAscendingOrder) throws LASException {
		List<IiifTask> taskList = null;
		try {
			// The shared DBUtil lock serialises this transaction with other DBUtil users, so
			// begin, list and commit all run while it is held.
			synchronized (DBUtil.getLock()) {
				Session session = DBUtil.beginTransaction();
				Criteria crit = session.createCriteria(IiifTask.class);
				// A null paging argument leaves the query unbounded; the int overload always
				// passes values, so it always pages.
				if (firstResult != null) crit.setFirstResult(firstResult);
				if (maxResult != null) crit.setMaxResults(maxResult);
				if (taskId != null) crit.add(Restrictions.eq("id", taskId));
				if (uri != null) crit.add(Restrictions.eq("uri", uri));
				if (isOnlyActive) crit.add(Restrictions.ne("status", "deleted"));
				// sortProperty is passed straight to Order, so it must name an IiifTask property;
				// every public caller here passes "id".
				crit.addOrder(isAscendingOrder ? Order.asc(sortProperty) : Order.desc(sortProperty));
				taskList = crit.list();
				DBUtil.commitTransaction();
			}
		} catch (HibernateException e) {
			DBUtil.rollback();
			ExceptionUtil.throwLASException("error.query-scheduled-task-list", e.getMessage());
		}
		return taskList;
	}

	/**
	 * The logs of a task (or the one log of taskLogId), sorted by a log property.
	 */
	public List<IiifTaskLog> getTaskLogList(Integer firstResult, Integer maxResult, Long taskLogId, long taskId,
			String sortProperty, boolean isAscendingOrder) throws LASException {
		List<IiifTaskLog> taskLogList = null;
		// Only id, startTime, endTime and result are accepted; anything else, including null,
		// falls back to id. This matters because sort is pasted into the HQL text, e.g. "notes"
		// with descending order gives "order by l.id desc".
		String sort = "id".equals(sortProperty) || "startTime".equals(sortProperty) || "endTime".equals(sortProperty)
				|| "result".equals(sortProperty) ? sortProperty : "id";
		try {
			synchronized (DBUtil.getLock()) {
				Session session = DBUtil.beginTransaction();
				// The logs are reached through the task's taskLogs collection, so only logs of
				// taskId come back, and a taskLogId narrows that to one log.
				Query q = session.createQuery("select l from IiifTask t join t.taskLogs l where t.id = :taskId"
						+ (taskLogId != null ? " and l.id = :taskLogId" : "")
						+ " order by l." + sort + (isAscendingOrder ? " asc" : " desc"));
				q.setParameter("taskId", taskId);
				if (taskLogId != null) q.setParameter("taskLogId", taskLogId);
				if (firstResult != null) q.setFirstResult(firstResult);
				if (maxResult != null) q.setMaxResults(maxResult);
				taskLogList = q.list();
				DBUtil.commitTransaction();
			}
		} catch (HibernateException e) {
			DBUtil.rollback();
			ExceptionUtil.throwLASException("error.query-task-log", e.getMessage());
		}
		return taskLogList;
	}

	/**
	 * The schedule of the task with the id, null when the task or its job does not exist.
	 */
	public IiifSchedulerInfo getTaskSchedulerInformation(long taskId) throws LASException {
		// Looked up without the active filter, so a deleted task still gives its name.
		List<IiifTask> tasks = getScheduledTaskList(null, null, taskId, null, false, "id", true);
		if (tasks == null || tasks.isEmpty()) {
			return null;
		}
		String jobName = tasks.get(0).getName();
		IiifSchedulerInfo sInfo = null;
		try {
			// Jobs are stored with name and group both equal to the task name, which is how the
			// scheduler service creates them.
			JobDetail jobDetail = scheduler.getJobDetail(jobName, jobName);
			// With no job, sInfo stays null and null is returned.
			if (jobDetail != null) {
				JobDataMap dataMap = jobDetail.getJobDataMap();
				sInfo = new IiifSchedulerInfo();
				sInfo.setTaskId(taskId);
				sInfo.setTaskName(dataMap.getString(IiifSchedulerInfo.NAME));
				sInfo.setTaskType(dataMap.getString(IiifSchedulerInfo.TASK_TYPE));
				sInfo.setUri(dataMap.getString(IiifSchedulerInfo.URI));
				sInfo.setCronExpression(dataMap.getString(IiifSchedulerInfo.CRON_EXPRESSION));
				sInfo.setStatus(dataMap.getString(IiifSchedulerInfo.STATUS));
				sInfo.setCollectionName(dataMap.getString(IiifSchedulerInfo.COLLECTION_NAME));
				sInfo.setInstitutionName(dataMap.getString(IiifSchedulerInfo.INSTITUTION_NAME));
				sInfo.setCollectionType(dataMap.getString(IiifSchedulerInfo.COLLECTION_TYPE));
				// The weekly flag is stored as a string, so a missing entry parses as false.
				sInfo.setWeekly(Boolean.parseBoolean(dataMap.getString(IiifSchedulerInfo.WEEK)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionUtil.throwLASException("error.reschedule", e.getMessage());
		}
		return sInfo;
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}
}
