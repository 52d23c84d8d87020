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

/** Defines the interface for all kinds of tasks ranging from archiving to loading to scheduling etc. Any concrete Task
 * class must is responsible for defining its own execute method which will be called inorder to perform the task.
 * Several basic properties that all the implementing classes may share such as canonicalServerAddress, id, name,
 * description,
 * targetedServerAddress etc. are defined here inorder to provide easy access to them. It is upto the implementing
 * classes to use and implement only those properties that are required. To remove the confusion bit with regards to
 * some of
 * the properties, it is stated here that;
 * <ul>
 * <li>The property lunaPermissionLevel is the Luna user permission level that is to be assigned to any tasks that need
 * security clearence. </li>
 * <li>canonicalServerAddress is the current server's address as entered in the Collection Manager.</li>
 * <li>userServerAddress is the address that will be entered into the Collection Manager as the canonical server
 * address
 * when the user logs into the LAS from a remote server. This will always be different from the
 * canonicalServerAddress
 * of the Collection Manager. </li>
 * </ul>
 */
public interface Task
{

    // Task Statuses
    String ACTIVE = "active";

    String INACTIVE = "inactive";

    String DELETED = "deleted";

    String IN_PROGRESS = "in-progress";

    /** Sets the id of the task. This is the id as in the database. If this is a non-persistent instance of task, id will
     * be null.
     * 
     * @param id The id to set. */
    public void setId(Long id);

    /** Returns the id of the task.
     * 
     * @return Returns the id. */
    public Long getId();

    /** Any implementation of Task must implement the execute method. In other words, each concrete task class must
     * contain
     * the implementation of this method which will provide the implementation logic of the task.
     * 
     * @throws LASException */
    public void execute()
            throws LASException;

    /** Sets the name of the task.
     * 
     * @param name The name to set. */
    public void setName(String name);

    /** Returns the name of the task.
     * 
     * @return Returns the name. */
    public String getName();

    /** Sets the description of the task.
     * 
     * @param description The description to set. */
    public void setDescription(String description);

    /** Returns the description of the task.
     * 
     * @return Returns the description. */
    public String getDescription();

    /** Sets the targetedServerAddress of the task.
     * 
     * @param targetedServerAddress The targetedServerAddress to set. */
    public void setTargetedServerAddress(String targetedServerAddress);

    /** Sets the targetedServerPort of the task.
     * 
     * @param targetedServerPort The targetedServerPort to set. */
    public void setTargetedServerPort(int targetedServerPort);

    /** Returns the targetedServerAddress of the task.
     * 
     * @return Returns the targetedServerAddress. */
    public String getTargetedServerAddress();

    /** Returns the targetedServerPort of the task.
     * 
     * @return Returns the targetedServerPort. */
    public int getTargettedServerPort();

    /** Sets the institutionID.
     * 
     * @param institutionId The institutionId to set. */
    public void setInstitutionId(String institutionId);

    /** Sets the collection id.
     * 
     * @param collectionId The collectionId to set. */
    public void setCollectionId(long collectionId);

    /** Sets the collectionName.
     * 
     * @param collectionName The collectionName to set. */
    public void setCollectionName(String collectionName);

    /** Sets the vcID.
     * 
     * @param vcId The vcId to set. */
    public void setVcId(String vcId);

    /** Returns the institutionId.
     * 
     * @return Returns the institutionId. */
    public String getInstitutionId();

    /** Returns the collectionId.
     * 
     * @return Returns the collectionId. */
    public long getCollectionId();

    /** Returns the collectionName.
     * 
     * @return Returns the collectionName. */
    public String getCollectionName();

    /** Returns the vcId.
     * 
     * @return Returns the vcId. */
    public String getVcId();

    /** Sets the permission level of the Luna users who are allowed to perform these tasks.
     * 
     * @param lunaPermissionLevel The lunaPermissionLevel to set. */
    public void setLunaPermissionLevel(int lunaPermissionLevel);

    /** Returns the permission level of the Luna users who are allowed to perform these tasks.
     * 
     * @return Returns the lunaPermissionLevel. */
    public int getLunaPermissionLevel();

    /** Sets the relative path to the root of the LAS's docBase. Depending on the task, directoryPath may have a
     * different
     * meaning. If it is an Archive Task, it means the directory to which files should be archived. If it is a
     * ExportTask, the merge
     * destination directory path) etc.
     * 
     * @param directoryPath The directoryPath to set. */
    public void setDirectoryPath(String directoryPath);

    /** Returns the relative path to the root of the LAS's docBase.
     * 
     * @return String directoryPath */
    public String getDirectoryPath();

    /** Sets the insightWriter.
     * 
     * @param insightWriter The insightWriter to set. */
    public void setInsightWriter(InsightWriter insightWriter);

    /** Returns the insightWriter.
     * 
     * @return Returns the insightWriter. */
    public InsightWriter getInsightWriter();

    /** Sets the insightReader.
     * 
     * @param insightReader The insightReader to set. */
    public void setInsightReader(InsightReader insightReader);

    /** Returns the insightReader.
     * 
     * @return Returns the insightReader. */
    public InsightReader getInsightReader();

    /** Returns the username of the task.
     * 
     * @return Returns the userName. */
    public String getUserName();

    /** Sets the userName of the task.
     * 
     * @param userName The userName to set. */
    public void setUserName(String userName);

    /** Returns the password of the task.
     * 
     * @return Returns the password. */
    public String getPassword();

    /** Sets the password of the task.
     * 
     * @param password The password to set. */
    public void setPassword(String password);

    /** Sets the userServerAddress of the task.
     * 
     * @param userServerAddress The userServerAddress to set. */
    public void setUserServerAddress(String userServerAddress);

    /** Returns the userServerAddress of the task.
     * 
     * @return Returns the userServerAddress. */
    public String getUserServerAddress();

    /** Returns the targetURL.
     * 
     * @return Returns the targetURL. */
    public String getTargetURL();

    /** Sets the targetURL of the task.
     * 
     * @param targetURL The targetURL to set. */
    public void setTargetURL(String targetURL);

    /** Sets the cron expression of the task. This is a string value that represents when a particular task should be
     * run. This is to be used by the quartz scheduler to create and run the tasks at the user specified times.
     * 
     * @param cronExpression The cron expression for quartz scheduler. */
    public void setCronExpression(String cronExpression);

    /** Returns the cron expression of the task.
     * 
     * @return The cron expression. */
    public String getCronExpression();

    /** Sets the access level.
     * 
     * @param accessLevel The access level to set. */
    public void setAccessLevel(String accessLevel);

    /** Returns the access level.
     * 
     * @return Returns the access level. */
    public String getAccessLevel();

    /** Sets the user group.
     * 
     * @param userGroup The user group to set. */
    public void setUserGroup(String userGroup);

    /** Returns the user group.
     * 
     * @return Returns the user group. */
    public String getUserGroup();

    /** Sets the theme.
     * 
     * @param theme The theme to set. */
    public void setTheme(String theme);

    /** Returns the theme.
     * 
     * @return theme */
    public String getTheme();

    /** Sets the headerGraphicURL.
     * 
     * @param headerGraphicURL */
    public void setHeaderGraphicURL(String headerGraphicURL);

    /** Returns the headerGraphicURL.
     * 
     * @return headerGraphicURL */
    public String getHeaderGraphicURL();

    /** Sets the canonicalServerAddress.
     * 
     * @param canonicalServerAddress */
    public void setCanonicalServerAddress(String canonicalServerAddress);

    /** Returns the canonicalServerAddress.
     * 
     * @return canonicalServerAddress of the server machine the LAS is running on. */
    public String getCanonicalServerAddress();

    /** Sets the who fields.
     * 
     * @param whoFields The who fields to set. */
    public void setWhoFields(WhoField[] whoFields);

    /** Returns the who fields.
     * 
     * @return Returns the who fields. */
    public WhoField[] getWhoFields();

    /** Sets the what fields.
     * 
     * @param whatFields The what fields to set. */
    public void setWhatFields(WhatField[] whatFields);

    /** Returns the what fields.
     * 
     * @return Returns the what fields. */
    public WhatField[] getWhatFields();

    /** Sets the where fields.
     * 
     * @param whereFields The where fields to set. */
    public void setWhereFields(WhereField[] whereFields);

    /** Returns the where fields.
     * 
     * @return Returns the where fields. */
    public WhereField[] getWhereFields();

    /** Sets the when fields.
     * 
     * @param whenFields The when fields to set. */
    public void setWhenFields(WhenField[] whenFields);

    /** Returns the when fields.
     * 
     * @return Returns the when fields. */
    public WhenField[] getWhenFields();

    /** Sets the titles.
     * 
     * @param titleFields The titles to set. */
    public void setTitleFields(TitleField[] titleFields);

    /** Returns the titles.
     * 
     * @return Returns the titles. */
    public TitleField[] getTitleFields();

    /** Sets the summary.
     * 
     * @param summaryFields The summary to set. */
    public void setSummaryFields(SummaryField[] summaryFields);

    /** Returns the summary.
     * 
     * @return Returns the summary. */
    public SummaryField[] getSummaryFields();

    /** Sets the SchedulerFactory responsible for creating the Schedulers needed for this task.
     * 
     * @param schedulerFactory The SchedulerFactory to set. */
    public void setSchedulerFactory(SchedulerFactory schedulerFactory);

    /** Returns the SchedulerFactory responsible for creating the Schedulers needed for this task.
     * 
     * @return Returns the SchedulerFactory. */
    public SchedulerFactory getSchedulerFactory();

    /** Sets the Task Logs of this task.
     * 
     * @param taskLogs The taskLogs to set. */
    public void setTaskLogs(Set<TaskLog> taskLogs);

    /** Returns the Task Logs.
     * 
     * @return Returns the Set containing Task Logs. */
    public Set<TaskLog> getTaskLogs();

    /** Sets the next task that needs to be run.
     * 
     * @param nextTask The nextTask to set. */
    public void setNextTask(Task nextTask);

    /** Returns the nextTask of this task.
     * 
     * @return Task nextTask */
    public Task getNextTask();

    /** Sets the last run time of the task.
     * 
     * @param lastRunTime The lastRunTime to set. */
    public void setLastRunTime(Date lastRunTime);

    /** Returns the last run time of the task.
     * 
     * @return Returns the lastRunTime. */
    public Date getLastRunTime();

    /** Sets the last run task status.
     * 
     * @param lastRunStatus The lastRunStatus to set. */
    public void setLastRunStatus(String lastRunStatus);

    /** Returms the last run task status.
     * 
     * @return return lastRunStatus */
    public String getLastRunStatus();

    /** Sets the current status of the task. The values can be found in the constants ACTIVE, INACTIVE, DELETED etc.
     * 
     * @param status The status to set. */
    public void setStatus(String status);

    /** Returns the current status of the task.
     * 
     * @return Returns the status. */
    public String getStatus();

    /** Returns the type of the task.
     * 
     * @return Returns the taskType. */
    public String getTaskType();
    
    /**
     * Sets whether orphan media should be excluded or not.
     * 
     * @param excludeOrphan
     */
    public void setExcludeOrphan(boolean excludeOrphan);
    
    /**
     * Returns whether orphan media should be exluded or not.
     * 
     * @return true if orphan media should be excluded
     */
    public boolean isExcludeOrphan();
    
    /**
     * Sets number of unindexed records that need reindexing
     * 
     * @param unindexedCount
     */
    public void setUnindexedCount(long unindexedCount);
    
    /**
     * Returns number of unindexed records that needs reindexing.
     * 
     * @return the number of unindexed records
     */
    public long getUnindexedCount();
}
