package com.selmevia.publisher.distribution.task;

import com.talrabex.las.task.AbstractTask;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The properties every IIIF task shares; the concrete task holds its uri and collection and
 * implements execute.
 */
public abstract class AbstractIiifTask implements IiifTask, Serializable {

	private static final long serialVersionUID = 1L;

	protected Long id = null;
	protected String name = null;
	/**
	 * New tasks start active; the query service treats any status but "deleted" as active.
	 */
	protected String status = "active";
	protected String cronExpression = null;
	protected Date lastRunTime = null;
	protected Set<IiifTaskLog> taskLogs = null;
	protected IiifTask nextTask = null;

	// the beans of the IIIF tasks, shared by every task
	protected static ApplicationContext applicationContext = null;
	/**
	 * One lock object for the whole JVM, shared by every task instance.
	 */
	protected static final Object lunaApiLock = new Object();

	static {
		// Runs once, when the class is first used; if iiif-task.xml is missing or broken, class
		// initialisation fails and the IIIF task classes cannot be used.
		applicationContext = new ClassPathXmlApplicationContext("iiif-task.xml");
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public Set<IiifTaskLog> getTaskLogs() {
		return taskLogs;
	}

	public void setTaskLogs(Set<IiifTaskLog> taskLogs) {
		this.taskLogs = taskLogs;
	}

	public IiifTask getNextTask() {
		return nextTask;
	}

	public void setNextTask(IiifTask nextTask) {
		this.nextTask = nextTask;
	}

	public Date getLastRunTime() {
		return lastRunTime;
	}

	public void setLastRunTime(Date lastRunTime) {
		this.lastRunTime = lastRunTime;
	}

	public String getTaskType() {
		// The type is whatever toString returns, so a subclass names its type by overriding
		// toString.
		return toString();
	}

	/**
	 * IIIF tasks take their locks from the same table as the LAS tasks, by task name, so one
	 * check tells whether any task of that name is running.
	 */
	public static Object getTaskLock(IiifTask task) {
		return AbstractTask.getTaskLock(task.getName());
	}

	public static boolean removeTaskLock(IiifTask task) {
		return AbstractTask.removeTaskLock(task.getName());
	}

	/**
	 * Serializes the tasks that share the IIIF beans.
	 */
	public static Object getLunaApiLock() {
		return lunaApiLock;
	}
}
