/*
 * Runs a named task from a Quartz job data map and keeps its database row and run log in step.
 * Each run goes through loadTask, which finds the stored task by name through Hibernate or builds
 * a new one with createTask, then copies the data map values onto it; subclasses add their own
 * wiring on top. The execute methods mark the task in-progress under the DBUtil lock, run it
 * outside that lock, and then store a TaskLog and reset the status. The task field holds whatever
 * the last loadTask call loaded, so the other methods read it only after a load.
 */
package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.dao.HibernateTaskDAO;
import com.talrabex.las.dao.HibernateTaskLogDAO;
import com.talrabex.las.dao.TaskDAO;
import com.talrabex.las.dao.TaskLogDAO;
import com.talrabex.las.task.AbstractTask;
import com.talrabex.las.task.Task;
import com.talrabex.las.task.TaskLog;
import com.talrabex.las.util.ExceptionUtil;
import com.selmevia.publisher.common.util.db.DBUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public abstract class AbstractLASQuartzJob implements LASQuartzJob {
	/**
	 * Null until loadTask runs; execute() and getTask read it without loading, so they rely on an
	 * earlier load or setTask.
	 */
	protected Task task = null;
	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * Built once when the class is loaded, from las-task.xml on the class path, and shared by all
	 * subclasses; the archiver jobs read the maxReArchive bean from it.
	 */
	protected static ApplicationContext applicationContext = null;
	static {
	  applicationContext = new ClassPathXmlApplicationContext("las-task.xml");
	}

	public abstract Task createTask();
	public abstract String getClassName();

	  /**
	   * Returns true when no stored entity of getClassName's type has the TASK_NAME value, in
	   * which case a fresh task from createTask is used; either way loadProperties then overwrites
	   * its settings from the data map. uniqueResult throws when more than one row has that name.
	   */
	  public boolean loadTask(Session session, JobDataMap dataMap) throws HibernateException, LASException {

        boolean isNewTask = false;
        printDataMap(dataMap);
        
        logger.debug("dataMap.getString(SchedulerInformation.NAME): " + dataMap.getString("TASK_NAME"));
        
        // getClassName supplies the entity name in the HQL, for example "from Loader where name =
        // :name"; the task name itself is bound as a parameter.
        task = (Task) session.createQuery("from " + getClassName() + " where name = :name")
        .setParameter("name", dataMap.getString("TASK_NAME"))
        .uniqueResult();

        if (task == null) {
            isNewTask = true;
            task = createTask();
        } else {
        	logger.debug("user manager address: " + task.getUserServerAddress());
        }

        loadProperties(dataMap);

        return isNewTask;
      }

    /**
     * Copies each data map entry onto the loaded task, so for every field set here the data map
     * wins over the stored value.
     */
    protected void loadProperties(JobDataMap dataMap) {
        task.setName(dataMap.getString("TASK_NAME"));
        task.setDescription(dataMap.getString("DESCRIPTION"));
        task.setUserServerAddress(dataMap.getString("USER_MANAGER_ADDRESS"));
        task.setUserName(dataMap.getString("USER_NAME"));
        task.setPassword(dataMap.getString("PASSWORD"));
        task.setDirectoryPath(dataMap.getString("DIRECTORY_PATH"));
        task.setTargetURL(dataMap.getString("TARGET_URL"));

        task.setCronExpression(dataMap.getString("CRON_EXPRESSION"));
        task.setInstitutionId(dataMap.getString("INSTITUTION_ID"));
        // COLLECTION_ID must be a decimal number; a missing or non-numeric value makes parseLong
        // throw NumberFormatException and the load stops here.
        task.setCollectionId(Long.parseLong(dataMap.getString("COLLECTION_ID")));
        task.setCollectionName(dataMap.getString("COLLECTION_NAME"));
        task.setVcId(dataMap.getString("VC_ID"));
        task.setAccessLevel(dataMap.getString("ACCESS_LEVEL"));
        task.setUserGroup(dataMap.getString("USER_GROUP"));
        task.setTheme(dataMap.getString("THEME"));
        task.setHeaderGraphicURL(dataMap.getString("HEADER_GRAPHIC_URL"));
        task.setCanonicalServerAddress(dataMap.getString("CANONICAL_SERVER_ADDRESS"));

        // A stored "in-progress" status is kept, so execute does not start a second run of a
        // running task; recordTaskLog sets the data map status once the run ends.
        if (!"in-progress".equals(task.getStatus())) {
            task.setStatus(dataMap.getString("STATUS"));
        }
        // The key is optional; without it the task keeps its current exclude setting.
        if(dataMap.containsKey("MIGRATION_EXCLUDE_ORPHAN_MEDIA")) {
        	task.setExcludeOrphan(dataMap.getBoolean("MIGRATION_EXCLUDE_ORPHAN_MEDIA"));
        }
        // A new task may have no log set; it gets an empty one so record and recordTaskLog can add
        // to it directly.
        Set<TaskLog> taskLogSet = task.getTaskLogs();
        if (taskLogSet == null) {
            taskLogSet = new HashSet<>();
            task.setTaskLogs(taskLogSet);
        }
    }

    //Quartz will call this method to execute the task
    public void execute(JobExecutionContext context)
    throws JobExecutionException {

    	JobDetail jobDetail = context.getJobDetail();
    	// With no job detail there is no data map, so nothing runs and no log is written.
    	if (jobDetail != null) {
		  	JobDataMap dataMap = context.getJobDetail().getJobDataMap();
	
	        execute(dataMap, "completed", false);
    	}

    }

    //this method is called when task is executed manually or Quartz executes task
    public void execute(JobDataMap dataMap, String successCode, boolean runForced)
    throws JobExecutionException {

        TaskLog taskLog = new TaskLog();
        // Starts false, so if loading fails before the status check an unforced run writes no log.
        boolean taskActive = false;
        TaskDAO taskDAO = null;
        try {
        	// Loading, the status check, the in-progress write and the save share one transaction
        	// under the DBUtil lock, so a caller taking the same lock sees either the old status
        	// or in-progress. The task itself runs after the lock is released.
        	synchronized (DBUtil.getLock()) {
        		//get the task, check status:
        		taskDAO = new HibernateTaskDAO();
        		taskDAO.beginTransaction();
        		loadTask(DBUtil.getCurrentSession(), dataMap);
        		// Only the exact status "active" counts; any other value skips the run unless
        		// runForced is true.
        		taskActive = "active".equals(task.getStatus());
        		if (taskActive || runForced) {
        			//update the status of the task
        			task.setStatus("in-progress");
        		}
        		// Saved even when the task will not run, so the data map values copied by loadTask
        		// reach the database on every trigger.
        		taskDAO.save(task);
        		taskDAO.commitTransaction();
        	}

            // Example: STATUS "active" becomes in-progress above, then after the run recordTaskLog
            // writes "active" back and adds a log whose result is successCode, "completed" for a
            // Quartz trigger.
            if (taskActive || runForced) {
                taskLog = new TaskLog();
                taskLog.setStartTime(new Date());

                // A LASException here skips the success result and end time, and the catch below
                // sets the error code instead.
                execute();

                taskLog.setResult(successCode);
                taskLog.setEndTime(new Date());

            }
        } catch (LASException le) {
        	// When loading fails before the check, taskActive is still false and runForced alone
        	// decides whether taskLog is touched. It is created up front, so the result can be set.
        	DBUtil.rollback();
        	if (taskActive || runForced) {
        		taskLog.setResult(le.getErrorCode());
        	}
		} catch (HibernateException he) {
            DBUtil.rollback();
        	if (taskActive || runForced) {
        		taskLog.setResult("error.db-at-task-execution");
        	}
            he.printStackTrace();
        }catch (Exception e) {
            DBUtil.rollback();
        	if (taskActive || runForced) {
        		taskLog.setResult("error.task-execution");
        	}
            e.printStackTrace();
        } finally {
            // A log is written for every attempted run, successful or not, and recordTaskLog also
            // replaces the in-progress status.
            if (taskActive || runForced) {
                recordTaskLog(dataMap, taskLog);
            }
        }
    }

    /**
     * Runs the task while holding the lock object AbstractTask hands out for it, and removes that
     * lock entry in finally so it goes even when the task throws.
     */
    public void execute()
    throws LASException {
        synchronized(AbstractTask.getTaskLock(task)) {
        	try {
        		task.execute();
        	}
        	finally {
        		AbstractTask.removeTaskLock(task);
        	}
        }
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task theTask) {
        task = theTask;
    }

    /**
     * Stores a run timed elsewhere: a new TaskLog with the given times and result is attached to
     * the freshly loaded task, whose status becomes taskStatus, all in one transaction under the
     * DBUtil lock. recordAdditionalInfo runs after the status is set and before the saves, so
     * subclass changes land in the same transaction.
     */
    public void record(JobDataMap dataMap, String taskStatus, String taskResult, Date startTime, Date endTime)
    throws LASException {
        
    	TaskDAO taskDAO = null;
    	TaskLogDAO taskLogDAO = null;
    	
    	try {
        	synchronized (DBUtil.getLock()) {
	    		taskDAO = new HibernateTaskDAO();
	    		taskLogDAO = new HibernateTaskLogDAO();
	    		taskDAO.beginTransaction();

	            TaskLog taskLog = new TaskLog();
	            taskLog.setStartTime(startTime);
	            taskLog.setEndTime(endTime);
	            taskLog.setResult(taskResult);

	            loadTask(DBUtil.getCurrentSession(), dataMap);
	            task.setStatus(taskStatus);
	            recordAdditionalInfo(DBUtil.getCurrentSession(), dataMap, taskStatus, taskResult, startTime, endTime);
	            taskLog.setParent(task);

	            taskLogDAO.save(taskLog);
	            task.getTaskLogs().add(taskLog);
	
	            taskDAO.save(task);
	            taskDAO.commitTransaction();
        	}
        } catch (Exception e) {
            DBUtil.rollback();
            e.printStackTrace();
            ExceptionUtil.throwLASException("error.db-recording-task-and-or-task-log", e.getMessage());
        }
    }

    /**
     * Has no effect here; LASQuartzArchiverJob overrides it to rebuild the field lists.
     */
    public void recordAdditionalInfo(Session session, JobDataMap dataMap, String taskStatus, String taskResult, Date startTime, Date endTime)
    throws LASException {
    }

    public void printDataMap(JobDataMap dataMap) {
    	// Called from every loadTask, so the data map is logged at debug level on each load.
    	Map<String, Object> wmap = dataMap.getWrappedMap();
    	Set<String> keys = wmap.keySet();
    	for(String k : keys) {
    		// never write the password to the log
    		Object value = "PASSWORD".equals(k) ? "****" : wmap.get(k);
    		logger.debug("key = " + k + ", value = " + value);
    	}
    	
    }
    
    /**
     * Reloads the task in its own transaction, attaches the log to its set and saves it. Only
     * LASException is caught; any other exception leaves this method and, since it runs from
     * execute's finally block, leaves execute too.
     */
    protected void recordTaskLog(JobDataMap dataMap, TaskLog taskLog) {
        
    	Set<TaskLog> taskLogSet = null;
        synchronized (DBUtil.getLock()) {
        	TaskDAO taskDAO = new HibernateTaskDAO();
        	try {
	        	taskDAO.beginTransaction();
	            loadTask(DBUtil.getCurrentSession(), dataMap);
	            // Replaces the in-progress status that loadProperties kept, so later triggers see
	            // the data map status again.
	            task.setStatus(dataMap.getString("STATUS"));
	            taskLogSet = task.getTaskLogs();
	            taskLog.setParent(task);
	            taskLogSet.add(taskLog);
	            taskDAO.save(task);
	            taskDAO.commitTransaction();
        	}
        	catch(LASException le) {
                DBUtil.rollback();
                le.printStackTrace();
        	}

        }

    }
}
