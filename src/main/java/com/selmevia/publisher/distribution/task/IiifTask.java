/*
 * Describes a schedulable IIIF task as a persisted bean: id, name, status, cron expression, source
 * URI, target collection, its logs and last run time, plus execute, which does the work. The query
 * service filters tasks by id, uri and any status other than "deleted", and the scheduler keys its
 * Quartz jobs on the name.
 */
package com.selmevia.publisher.distribution.task;

import java.util.Date;
import java.util.Set;

/**
 * A scheduled IIIF task: harvesting the IIIF resources at a URI into a shared collection.
 */
public interface IiifTask {

	public void execute();

	public Long getId();

	public void setId(Long id);

	public String getName();

	public void setName(String name);

	public String getStatus();

	public void setStatus(String status);

	public String getCronExpression();

	public void setCronExpression(String cronExpression);

	public String getUri();

	public void setUri(String uri);

	public String getCollectionName();

	public void setCollectionName(String name);

	public String getInstitutionName();

	public void setInstitutionName(String name);

	public String getCollectionType();

	public void setCollectionType(String collectionType);

	public Set<IiifTaskLog> getTaskLogs();

	public void setTaskLogs(Set<IiifTaskLog> taskLogs);

	public IiifTask getNextTask();

	public void setNextTask(IiifTask nextTask);

	public Date getLastRunTime();

	public void setLastRunTime(Date lastRunTime);

	public String getTaskType();
}
