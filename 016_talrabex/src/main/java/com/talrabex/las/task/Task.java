/*
 * Defines what a schedulable task exposes: an identity, connection and login settings, collection
 * identifiers, field mappings, scheduling data, run logs and an execute() entry point.
 * AbstractTask implements every accessor as a plain field store, so concrete tasks mostly supply
 * execute() and a task type. The string constants name status values, and AbstractTask starts each
 * task at ACTIVE.
 */
package com.talrabex.las.task;

import com.talrabex.las.LASException;
import com.talrabex.las.task.field.SummaryField;
import com.talrabex.las.task.field.TitleField;
import com.talrabex.las.task.field.WhatField;
import com.talrabex.las.task.field.WhenField;
import com.talrabex.las.task.field.WhereField;
import com.talrabex.las.task.field.WhoField;
import com.talrabex.las.util.io.InsightReader;
import com.talrabex.las.util.io.InsightWriter;

import java.util.Date;
import java.util.Set;

import org.quartz.SchedulerFactory;

public interface Task {

    public static final String ACTIVE = "active";

    public static final String INACTIVE = "inactive";

    public static final String DELETED = "deleted";

    public static final String IN_PROGRESS = "in-progress";

    public void setId(Long id);

    public Long getId();

    /**
     * Does the task's work; CollectionIndexCreator and Loader report failures as LASException,
     * wrapping any other exception into one.
     */
    public void execute() throws LASException;

    public void setName(String name);

    public String getName();

    public void setDescription(String desc);

    public String getDescription();

    public void setTargetedServerAddress(String address);

    public void setTargetedServerPort(int port);

    public String getTargetedServerAddress();

    public int getTargettedServerPort();

    public void setInstitutionId(String id);

    public void setCollectionId(long id);

    public void setCollectionName(String name);

    public void setVcId(String id);

    public String getInstitutionId();

    public long getCollectionId();

    public String getCollectionName();

    public String getVcId();

    public void setLunaPermissionLevel(int level);

    public int getLunaPermissionLevel();

    public void setDirectoryPath(String path);

    public String getDirectoryPath();

    public void setInsightWriter(InsightWriter writer);

    public InsightWriter getInsightWriter();

    public void setInsightReader(InsightReader reader);

    public InsightReader getInsightReader();

    public String getUserName();

    public void setUserName(String name);

    public String getPassword();

    public void setPassword(String password);

    public String getUserServerAddress();

    public void setUserServerAddress(String address);

    public String getTargetURL();

    public void setTargetURL(String url);

    public void setCronExpression(String cronExpression);

    public String getCronExpression();

    public void setAccessLevel(String level);

    public String getAccessLevel();

    public void setUserGroup(String group);

    public String getUserGroup();

    public void setTheme(String theme);

    public String getTheme();

    public void setHeaderGraphicURL(String url);

    public String getHeaderGraphicURL();

    public void setWhoFields(WhoField[] fields);

    public WhoField[] getWhoFields();

    public void setWhatFields(WhatField[] fields);

    public WhatField[] getWhatFields();

    public void setWhereFields(WhereField[] fields);

    public WhereField[] getWhereFields();

    public void setWhenFields(WhenField[] fields);

    public WhenField[] getWhenFields();

    public void setTitleFields(TitleField[] fields);

    public TitleField[] getTitleFields();

    public void setSummaryFields(SummaryField[] fields);

    public SummaryField[] getSummaryFields();

    public void setSchedulerFactory(SchedulerFactory factory);

    public SchedulerFactory getSchedulerFactory();

    /**
     * Holds the TaskLog entries for this task's runs; a TaskLog refers back to its task through
     * setParent.
     */
    public void setTaskLogs(Set<TaskLog> logs);

    public Set<TaskLog> getTaskLogs();

    /**
     * Links a follow-on task; in AbstractTask, setStatus is passed along this link.
     */
    public void setNextTask(Task task);

    public Task getNextTask();

    public void setLastRunTime(Date time);

    public Date getLastRunTime();

    public void setLastRunStatus(String status);

    public String getLastRunStatus();

    /**
     * In AbstractTask the new status is also applied to the next task and, through it, to the rest
     * of the chain.
     */
    public void setStatus(String status);

    public String getStatus();
    
    /**
     * Returns a short kind name; AbstractTask answers with toString(), which the subclasses set to
     * their taskType constant, such as "loader".
     */
    public String getTaskType();
}
