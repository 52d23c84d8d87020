/*
 * Base for tasks: it holds a task's connection, collection, scheduling, display and field-mapping
 * settings as plain properties and leaves execute to subclasses. Tasks form a chain through
 * nextTask, and setStatus pushes a status down that chain. Static members are shared by every task
 * in the JVM. They are a Spring context loaded once from las-task.xml, the exporter bean taken
 * from it, a single lock that serializes luna api work, and a synchronized map that hands out one
 * lock object per task name.
 */
package com.talrabex.las.task;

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

public abstract class AbstractTask implements Task, Serializable {	
	protected Long id = null;
	protected String name = null;
	protected String description = null;
	protected String institutionId = null;
	/**
	 * -1 marks an unset collection id; the value is passed as it stands to
	 * FileHelper.createXMLZipFile.
	 */
	protected long collectionId = -1L;
	protected String collectionName = null;
	protected String vcId = null;
	protected int lunaPermissionLevel = 100;
	protected String targetedServerAddress = null;
	/**
	 * Stays -1 until setTargetedServerPort is called; getTargettedServerPort reads it back.
	 */
	protected int targetedSererPort = -1;
	protected String directoryPath = null;
	/**
	 * CollectionIndexCreator.initReader also reads this prefix directly and passes it with the
	 * same ids to FileHelper, so a change here affects both paths.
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
	protected String canonicalServerAddress = null;
	
	protected WhoField []whoFields = null;
	protected WhatField []whatFields = null;
	protected WhereField []whereFields = null;
	protected WhenField []whenFields = null;
	protected TitleField []titleFields = null;
	protected SummaryField []summaryFields = null;
	
	protected SchedulerFactory schedulerFactory = null;
	
	protected Set<TaskLog> taskLogs = null;
	
	protected Task nextTask = null;
	
	/**
	 * New tasks start as "active"; setStatus overwrites this for the whole chain.
	 */
	protected String status = "active";
	
	protected long unindexedCount = 0L;
	
	protected Date lastRunTime = null;
	
	protected String lastRunStatus = null;
	
	protected boolean excludeOrphanMedia = false;
	
	/**
	 * Maps each task name to its lock object; the map is static, so every task instance shares it
	 * and it is not part of any task's serialized state.
	 */
	protected static Map<String,Object> taskLockMap = Collections.synchronizedMap(new HashMap<String,Object>());
	
	protected static ApplicationContext applicationContext = null;
	protected static Exporter exporter = null;
	protected static Object lunaApiLock = null;
	
	static {
		// Runs once when the class is initialized; if the context or the exporter bean cannot be
		// loaded, class initialization fails and no subclass can be instantiated.
		applicationContext = new ClassPathXmlApplicationContext("las-task.xml");
		
		// One exporter instance is shared by every task, so per-run settings that a subclass puts
		// on it are visible to all the others.
		exporter = (Exporter)applicationContext.getBean("exporter");
		
		// Being a single static object, this lock excludes all tasks that synchronize on it, not
		// only tasks with the same name.
		lunaApiLock = new Object();
	}
	
	public AbstractTask() {

	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getId() {
		return this.id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setDescription(String desc) {
		this.description = desc;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Passes this task's directory, prefix, institution, collection and vc id to FileHelper; unset
	 * fields go through as null or -1.
	 */
	protected File createXMLZipFile() {
		//Create the las zip file
		return FileHelper.createXMLZipFile(directoryPath, prefix, institutionId, collectionId, vcId);
	}

	public abstract void execute();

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
		this.collectionId = id;
	}

	public void setCollectionName(String c) {
		this.collectionName = c;
	}

	public void setDirectoryPath(String path) {
		this.directoryPath = path;
	}

	public void setInsightReader(InsightReader reader) {
		this.insightReader = reader;
	}

	public void setInsightWriter(InsightWriter writer) {
		this.insightWriter = writer;
	}

	public void setInstitutionId(String id) {
		this.institutionId = id;
	}

	public void setLunaPermissionLevel(int level) {
		this.lunaPermissionLevel = level;
	}

	public void setTargetedServerAddress(String address) {
		this.targetedServerAddress = address;
	}

	public void setTargetedServerPort(int port) {
		this.targetedSererPort = port;
	}

	public void setVcId(String id) {
		this.vcId = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String s) {
		this.userName = s;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String p) {
		this.password = p;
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
		this.userServerAddress = address;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String c) {
		this.cronExpression = c;
	}

	public void setSchedulerFactory(SchedulerFactory theSchedulerFactory) {
		this.schedulerFactory = theSchedulerFactory;
	}

	public SchedulerFactory getSchedulerFactory() {
		return schedulerFactory;
	}

	public void setTaskLogs(Set<TaskLog> logs) {
		this.taskLogs = logs;
	}

	public Set<TaskLog> getTaskLogs() {
		return taskLogs;
	}

	public void setNextTask(Task theTask) {
		nextTask = theTask;
	}

	public Task getNextTask() {
		return nextTask;
	}

	public void setAccessLevel(String level) {
		accessLevel = level;
	}

	public String getAccessLevel() {
		return accessLevel;
	}
	
	public void setUserGroup(String u) {
		userGroup = u;
	}
	
	public String getUserGroup() {
		return userGroup;
	}

	public void setTheme(String t) {
		theme = t;
	}

	public String getTheme() {
		return theme;
	}

	public void setHeaderGraphicURL(String u) {
		headerGraphicURL = u;
	}

	public String getHeaderGraphicURL() {
		return headerGraphicURL;
	}

	public void setCanonicalServerAddress(String c) {
		canonicalServerAddress = c;
	}

	public String getCanonicalServerAddress() {
		return canonicalServerAddress;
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

	public void setLastRunTime(Date d) {
		lastRunTime = d;
	}

	public Date getLastRunTime() {
		return lastRunTime;
	}

	public void setLastRunStatus(String s) {
		lastRunStatus = s;
	}

	public String getLastRunStatus() {
		return lastRunStatus;
	}

	/**
	 * Recurses through nextTask, so setting the status on the head of a chain updates every task
	 * after it.
	 */
	public void setStatus(String s) {
		status = s;
		
		if(nextTask != null) {
			nextTask.setStatus(s);
		}
	}

	public String getStatus() {
		return status;
	}
	
	/**
	 * Locks are keyed by getName(), so two distinct task objects with the same name share one
	 * lock.
	 */
	public static Object getTaskLock(Task task) {
		return getTaskLock(task.getName());
	}
	
	public static Object getTaskLock(String taskName) {
		Object lock = null;
		
		// Lookup and insert happen together under the map's own monitor, which synchronizedMap
		// also uses, so two callers racing for a new name both receive the same object.
		synchronized(taskLockMap) {
			lock = taskLockMap.get(taskName);
			
			if(lock == null) {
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
	 * Reports only whether an entry exists for the name, not whether any thread currently holds
	 * that lock.
	 */
	public static boolean isTaskLockUsed(String taskName) {
		boolean isUsed = false;
		
		synchronized(taskLockMap) {
			Object obj = taskLockMap.get(taskName);
			
			if(obj != null) {
				isUsed = true;
			}
		}
		
		return isUsed;
		
	}
	
	public static boolean removeTaskLock(Task task) {
		return removeTaskLock(task.getName());
	}
	
	/**
	 * Returns true only if an entry was present; a later getTaskLock for that name creates a new
	 * object, so threads still synchronized on the removed one no longer exclude new callers.
	 */
	public static boolean removeTaskLock(String taskName) {
		boolean isTaskLockRemoved = false;
		
		synchronized(taskLockMap) {
			Object lock = taskLockMap.remove(taskName);
			
			if(lock != null) {
				isTaskLockRemoved = true;
			}
		}
		
		return isTaskLockRemoved;
	}
	
	public static Object getLunaApiLock() {
		return lunaApiLock;
	}
	
	/**
	 * Returns whatever the subclass's toString gives; CollectionIndexCreator returns its taskType
	 * constant, while a subclass without an override gets Object's class-name-and-hash text.
	 */
	public java.lang.String getTaskType() {
		return this.toString();
	}

	public long getUnindexedCount() {
		return unindexedCount;
	}

	public void setUnindexedCount(long count) {
		this.unindexedCount = count;
	}

	/**
	 * Backed by excludeOrphanMedia, which is false unless set.
	 */
	public boolean isExcludeOrphan() {
		return excludeOrphanMedia;
	}

	public void setExcludeOrphan(boolean excludeOrphan) {
		this.excludeOrphanMedia = excludeOrphan;
	}
}
