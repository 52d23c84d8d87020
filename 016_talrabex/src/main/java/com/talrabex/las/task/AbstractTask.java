/*
 * Holds the settings shared by every kind of task and the static services the subclasses use while
 * they run. Bean-style setters and getters store connection, collection, scheduling and
 * field-mapping settings in instance fields, and subclasses read those fields in their own
 * execute(). The class also keeps state shared across the whole JVM. A static initializer builds a
 * Spring context from las-task.xml and takes the exporter bean from it. One lock object guards
 * Luna API work, and a synchronized map hands out one lock object per task name. Status changes
 * pass down the chain of next tasks.
 */
package com.talrabex.las.task;

import com.talrabex.las.LASException;
import com.talrabex.las.export.Exporter;
import com.talrabex.las.task.field.SummaryField;
import com.talrabex.las.task.field.TitleField;
import com.talrabex.las.task.field.WhatField;
import com.talrabex.las.task.field.WhenField;
import com.talrabex.las.task.field.WhereField;
import com.talrabex.las.task.field.WhoField;
import com.talrabex.las.util.io.FileHelper;
import com.talrabex.las.util.io.InsightReader;
import com.talrabex.las.util.io.InsightWriter;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.quartz.SchedulerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Base class for various types of user tasks.
 * <p>
 * This class is extended for standalone indexing and automated loading.
 *
 */

public abstract class AbstractTask implements Task, Serializable {

    protected Long id = null;

    protected String name = null;

    protected String description = null;

    protected String institutionId = null;

    /**
     * Stays -1 until a collection is set; it is passed to FileHelper when the XML zip file is
     * located and, in Loader, to the login request.
     */
    protected long collectionId = -1;

    protected String collectionName = null;

    protected String vcId = null;

    protected int lunaPermissionLevel = 100;

    protected String targetedServerAddress = null;

    /**
     * Stays -1 until setTargetedServerPort is called, and is read back through
     * getTargettedServerPort.
     */
    protected int targetedSererPort = -1;

    protected String directoryPath = null;

    /**
     * Default prefix handed to FileHelper.createXMLZipFile together with directoryPath and the
     * collection identifiers.
     */
    protected String prefix = "las-";

    protected InsightReader insightReader = null;

    protected InsightWriter insightWriter = null;

    protected String userName = null;

    protected String password = null;

    protected String userServerAddress = null;

    protected String targetURL = null;

    protected String cronExpression = null;

    protected String accessLevel = null;

    protected String userGroup = null;

    protected String theme = null;

    protected String headerGraphicURL = null;

    protected WhoField[] whoFields = null;

    protected WhatField[] whatFields = null;

    protected WhereField[] whereFields = null;

    protected WhenField[] whenFields = null;

    protected TitleField[] titleFields = null;

    protected SummaryField[] summaryFields = null;

    protected SchedulerFactory schedulerFactory = null;

    protected Set<TaskLog> taskLogs = null;

    protected Task nextTask = null;

    /**
     * New tasks start active; setStatus overwrites this and pushes the same value to every task
     * linked through nextTask.
     */
    protected String status = ACTIVE;

    protected Date lastRunTime = null;

    protected String lastRunStatus = null;

    /**
     * Shared by all task instances in the JVM and keyed by task name. The wrapper makes single
     * calls thread-safe, but the lock methods below still synchronize on the map so that a lookup
     * and the insert or removal that follows it happen as one step.
     */
    protected static Map<String, Object> taskLockMap = 
        Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Set once by the static initializer below; subclasses fetch their reader and writer beans
     * from it.
     */
    protected static ApplicationContext applicationContext = null;

    /**
     * Exporter bean from the context; CollectionIndexCreator hands it to its export handlers, and
     * Loader queues collections on it and asks it to merge them.
     */
    protected static Exporter exporter = null;
    
    /**
     * One object for all tasks, so any two execute() calls that synchronize on it, as
     * CollectionIndexCreator and Loader do, run one after the other.
     */
    protected static Object lunaApiLock = null;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Delegates to FileHelper with this task's directory, prefix and collection identifiers;
     * whatever file or exception FileHelper produces is passed straight back.
     */
    protected File createXMLZipFile() throws LASException {
        return FileHelper.createXMLZipFile(directoryPath, prefix, institutionId, collectionId, vcId);
    }

    public abstract void execute() throws LASException;

    public long getCollectionId() {
        return collectionId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public InsightReader getInsightReader() {
        return insightReader;
    }

    public InsightWriter getInsightWriter() {
        return insightWriter;
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public int getLunaPermissionLevel() {
        return lunaPermissionLevel;
    }

    public String getTargetedServerAddress() {
        return targetedServerAddress;
    }

    public int getTargettedServerPort() {
        return targetedSererPort;
    }

    public String getVcId() {
        return vcId;
    }

    public void setCollectionId(long id) {
        collectionId = id;
    }

    public void setCollectionName(String name) {
        collectionName = name;
    }

    public void setDirectoryPath(String path) {
        directoryPath = path;
    }

    public void setInsightReader(InsightReader reader) {
        insightReader = reader;
    }

    public void setInsightWriter(InsightWriter writer) {
        insightWriter = writer;
    }

    public void setInstitutionId(String id) {
        institutionId = id;
    }

    public void setLunaPermissionLevel(int level) {
        lunaPermissionLevel = level;
    }

    public void setTargetedServerAddress(String address) {
        targetedServerAddress = address;
    }

    public void setTargetedServerPort(int port) {
        targetedSererPort = port;
    }

    public void setVcId(String id) {
        vcId = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String name) {
        userName = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserServerAddress() {
        return userServerAddress;
    }

    public void setTargetURL(String url) {
        targetURL = url;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public void setUserServerAddress(String address) {
        userServerAddress = address;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public void setSchedulerFactory(SchedulerFactory theSchedulerFactory) {
        this.schedulerFactory = theSchedulerFactory;
    }

    public SchedulerFactory getSchedulerFactory() {
        return this.schedulerFactory;
    }

    public void setTaskLogs(Set<TaskLog> logs) {
        taskLogs = logs;
    }

    public Set<TaskLog> getTaskLogs() {
        return taskLogs;
    }

    public void setNextTask(Task theTask) {
        this.nextTask = theTask;
    }

    public Task getNextTask() {
        return this.nextTask;
    }

    public void setAccessLevel(String level) {
        this.accessLevel = level;
    }

    public String getAccessLevel() {
        return this.accessLevel;
    }

    public void setUserGroup(String group) {
        this.userGroup = group;
    }

    public String getUserGroup() {
        return this.userGroup;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getTheme() {
        return theme;
    }

    public void setHeaderGraphicURL(String url) {
        this.headerGraphicURL = url;
    }

    public String getHeaderGraphicURL() {
        return this.headerGraphicURL;
    }

    public void setWhoFields(WhoField[] who) {
        whoFields = who;
    }

    public WhoField[] getWhoFields() {
        return whoFields;
    }

    public void setWhatFields(WhatField[] what) {
        whatFields = what;
    }

    public WhatField[] getWhatFields() {
        return whatFields;
    }

    public void setWhereFields(WhereField[] where) {
        whereFields = where;
    }

    public WhereField[] getWhereFields() {
        return whereFields;
    }

    public void setWhenFields(WhenField[] when) {
        whenFields = when;
    }

    public WhenField[] getWhenFields() {
        return whenFields;
    }

    public void setTitleFields(TitleField[] title) {
        titleFields = title;
    }

    public TitleField[] getTitleFields() {
        return titleFields;
    }

    public void setSummaryFields(SummaryField[] summary) {
        summaryFields = summary;
    }

    public SummaryField[] getSummaryFields() {
        return summaryFields;
    }

    public void setLastRunTime(Date time) {
        this.lastRunTime = time;
    }

    public Date getLastRunTime() {
        return this.lastRunTime;
    }

    public void setLastRunStatus(String status) {
        this.lastRunStatus = status;
    }

    public String getLastRunStatus() {
        return this.lastRunStatus;
    }

    /**
     * The recursion walks the whole nextTask chain, so marking the first task inactive also marks
     * every task after it. A chain that loops back to an earlier task would recurse without end.
     */
    public void setStatus(String status) {
        this.status = status;
        if (nextTask != null) {
            nextTask.setStatus(status);
        }
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Looks the lock up by name, so two Task objects with the same name share one lock.
     */
    public static Object getTaskLock(Task task) {
        return getTaskLock(task.getName());
    }

    /**
     * Returns the lock stored for this name, creating and storing a new Object on first use.
     * Because get and put run inside one synchronized block, two threads asking for the same new
     * name always receive the same object. A null name is a valid HashMap key, so all unnamed
     * tasks share one lock.
     */
    public static Object getTaskLock(String taskName) {
        Object lock = null;
        synchronized (taskLockMap) {
            lock = taskLockMap.get(taskName);
            if (lock == null) {
                lock = new Object();
                taskLockMap.put(taskName, lock);
            }
        }
        return lock;
    }

    public static boolean isTaskLockUsed(Task task) {
        return isTaskLockUsed(task.getName());
    }

    /**
     * Reports only whether a lock object has been created for the name and not yet removed; it
     * does not tell whether any thread currently holds that lock.
     */
    public static boolean isTaskLockUsed(String taskName) {
        boolean isUsed = false;
        synchronized (taskLockMap) {
            Object obj = taskLockMap.get(taskName);
            if (obj != null) {
                isUsed = true;
            }
        }
        return isUsed;
    }

    public static boolean removeTaskLock(Task task) {
        return removeTaskLock(task.getName());
    }

    /**
     * Returns true only when an entry existed. Threads already synchronized on the removed object
     * keep holding it, while the next getTaskLock call for the name creates a new, separate
     * object.
     */
    public static boolean removeTaskLock(String taskName) {
        boolean isTaskLockRemoved = false;
        synchronized (taskLockMap) {
            Object lock = taskLockMap.remove(taskName);
            if (lock != null) {
                isTaskLockRemoved = true;
            }
        }
        return isTaskLockRemoved;
    }

    public static Object getLunaApiLock() {
        return lunaApiLock;
    }

    static {
        // Runs once, when the class is loaded. If the context file is missing or a bean cannot be
        // built, class initialization fails and no task subclass can be used.
        applicationContext = new ClassPathXmlApplicationContext("las-task.xml");
        exporter = (Exporter) applicationContext.getBean("exporter");
        lunaApiLock = new Object();
    }
    
    /**
     * Uses toString(), which each subclass overrides to return its taskType constant, for example
     * "collection-index-creator" for CollectionIndexCreator.
     */
    public String getTaskType() {
        return toString();
    }
}
