/*
 * A serializable bean that carries one task's settings to the scheduler. The string constants are
 * the keys under which those settings go into a job data map, and the fields hold the values. The
 * defaults describe an active, weekly ResourceDiscovery task that waits for its schedule rather
 * than running at once.
 */
package com.selmevia.publisher.distribution;

import java.io.Serializable;

/**
 * What the IIIF scheduler needs to schedule a task: the keys of the job data map and their
 * values.
 */
public class IiifSchedulerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Some key names differ from the field names: the task name goes under TASK_NAME and the
	 * weekly flag under WEEK.
	 */
	public static final String NAME = "TASK_NAME";
	public static final String TASK_TYPE = "TASK_TYPE";
	public static final String URI = "URI";
	public static final String CRON_EXPRESSION = "CRON_EXPRESSION";
	public static final String STATUS = "STATUS";
	public static final String COLLECTION_NAME = "COLLECTION_NAME";
	public static final String INSTITUTION_NAME = "INSTITUTION_NAME";
	public static final String COLLECTION_TYPE = "COLLECTION_TYPE";
	public static final String WEEK = "WEEK";
	public static final String RUN_SCHEDULED_TASK_IMMEDIATELY = "RUN_SCHEDULED_TASK_IMMEDIATELY";
	/**
	 * A task type value, not a key; it is also the default of taskType.
	 */
	public static final String RESOURCE_DISCOVERY = "ResourceDiscovery";

	protected Long taskId = null;
	protected String taskName = null;
	protected String taskType = RESOURCE_DISCOVERY;
	protected String uri = null;
	protected String cronExpression = null;
	/**
	 * New tasks start as active; the status is a free string, and nothing here checks its value.
	 */
	protected String status = "active";
	protected String collectionName = null;
	protected String institutionName = null;
	protected String collectionType = null;
	/**
	 * Defaults to true, so a task is weekly unless it is set otherwise.
	 */
	protected boolean weekly = true;
	protected boolean runScheduledTaskImmediately = false;
	/**
	 * No key constant matches this flag, so it is not among the job data keys listed here.
	 */
	protected boolean sameTaskAlreadyScheduled = false;

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	public String getInstitutionName() {
		return institutionName;
	}

	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}

	public String getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(String collectionType) {
		this.collectionType = collectionType;
	}

	public boolean isWeekly() {
		return weekly;
	}

	public void setWeekly(boolean weekly) {
		this.weekly = weekly;
	}

	public boolean isRunScheduledTaskImmediately() {
		return runScheduledTaskImmediately;
	}

	public void setRunScheduledTaskImmediately(boolean b) {
		this.runScheduledTaskImmediately = b;
	}

	public boolean isSameTaskAlreadyScheduled() {
		return sameTaskAlreadyScheduled;
	}

	public void setSameTaskAlreadyScheduled(boolean b) {
		this.sameTaskAlreadyScheduled = b;
	}
}
