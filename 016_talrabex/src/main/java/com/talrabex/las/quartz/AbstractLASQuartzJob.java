package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.task.AbstractTask;
import com.talrabex.las.task.Task;
import com.talrabex.las.task.TaskLog;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.db.DBUtil;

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

/**
 *  Base class that maps a Quartz job to a persisted LAS task.
 */
public abstract class AbstractLASQuartzJob implements LASQuartzJob {

    protected Task task = null;
    
    protected final Log logger = LogFactory.getLog(getClass());

    /**
     * Get a newly created task
     * 
     * @return the new task
     */
    public abstract Task createTask();
     

    /**
     * Loads the task with the name given in the data map, or creates a new one,
     * and copies the data map values onto it.
     *
     *@param  session           the current session
     *@param  dataMap           the job data
     *@return                   true if a new task was created
     */
    public boolean loadTask(Session session, JobDataMap dataMap)
        throws HibernateException, LASException {
    	boolean isNewTask = false;
        
        printDataMap(dataMap);
        logger.debug("dataMap.getString(SchedulerInformation.NAME): " + dataMap.getString(
            "TASK_NAME"));

        // The lookup is by name on the entity named by getClassName(), so task names must be
        // unique per entity or uniqueResult throws.
        task =
            (Task)session.createQuery("from " + getClassName() + " where name = :name").
            setParameter("name", dataMap.getString("TASK_NAME")).
            uniqueResult();

        if (task == null) {
            isNewTask = true;
            task = createTask();
        }
        else {
        	logger.debug("user manager address: " + task.getUserServerAddress());
        }

        // Every value is overwritten from the data map, so an existing task's stored values always
        // give way to the scheduler's data, including nulls for missing keys.
        task.setName(dataMap.getString("TASK_NAME"));
        task.setDescription(dataMap.getString("DESCRIPTION"));
        task.setUserServerAddress(dataMap.getString("USER_MANAGER_ADDRESS"));
        task.setUserName(dataMap.getString("USER_NAME"));
        task.setPassword(dataMap.getString("PASSWORD"));
        task.setDirectoryPath(dataMap.getString("DIRECTORY_PATH"));
        task.setTargetURL(dataMap.getString("TARGET_URL"));
        task.setCronExpression(dataMap.getString("CRON_EXPRESSION"));
        task.setInstitutionId(dataMap.getString("INSTITUTION_ID"));
        // A missing or non-numeric COLLECTION_ID throws NumberFormatException and aborts the load.
        task.setCollectionId(Long.parseLong(dataMap.getString("COLLECTION_ID")));
        task.setCollectionName(dataMap.getString("COLLECTION_NAME"));
        task.setVcId(dataMap.getString("VC_ID"));
        task.setAccessLevel(dataMap.getString("ACCESS_LEVEL"));
        task.setUserGroup(dataMap.getString("USER_GROUP"));
        task.setTheme(dataMap.getString("THEME"));
        task.setHeaderGraphicURL(dataMap.getString("HEADER_GRAPHIC_URL"));
        
        // STATUS is copied after the other fields, except that a stored "in-progress" status is
        // kept; execute reads it right after this load to decide whether to run.
        if (isNewTask || !"in-progress".equals(task.getStatus())) {
            task.setStatus(dataMap.getString("STATUS"));
        }

        Set<TaskLog> taskLogSet = task.getTaskLogs();

        // Later code adds logs to this set without a null check, so a task always leaves here with
        // a non-null set.
        if (taskLogSet == null) {
            taskLogSet = new HashSet<TaskLog>();
            task.setTaskLogs(taskLogSet);
        }

        return isNewTask;
    }


    /**
     *  This method will handle persisted task state.  It will ensure that the state of
     *  the task is persisted appropriately to prevent two instances of the same task
     *  running simultaneously.
     *
     *@param  context  the job execution context
     *@exception  JobExecutionException
     */
    public void execute(JobExecutionContext context)
        throws JobExecutionException {
    	JobDetail jobDetail = context.getJobDetail();
    	
    	// A context without a job detail has no data map to name the task, so nothing runs.
    	if (jobDetail != null) {
            JobDataMap dataMap = context.getJobDetail().getJobDataMap();

            // Scheduled runs are never forced and record "completed" on success.
            execute(dataMap, "completed", false);
    	}
    }


    /**
     * This method will execute the task.  This method will
     * also ensure that the task state is persisted before
     * and after the task execution to prevent duplicate task runs.
     * 
     * @param dataMap
     * @param successCode result recorded when the task completes
     * @param runForced run the task even if it is not active
     * @throws JobExecutionException
     */
    public void execute(JobDataMap dataMap, String successCode, boolean runForced)
        throws JobExecutionException {
        Session session = null;
        TaskLog taskLog = null;
        boolean taskActive = false;
        
        try {
        	// All database work for loading and marking the task is serialized on the shared
        	// DBUtil lock, so two jobs cannot both read the same task as "active" and both mark it
        	// "in-progress".
        	synchronized (DBUtil.getLock()) {
        		session = DBUtil.getCurrentSession();
	        
		        DBUtil.beginTransaction();
		
		        //load task and tasklog
		        loadTask(session, dataMap);

		        // Only a task whose stored status is exactly "active" runs on schedule; any other
		        // status, including "in-progress" left by a concurrent run, is skipped unless
		        // runForced is set.
		        taskActive = "active".equals(task.getStatus());
		        if (taskActive || runForced) {
		        	task.setStatus("in-progress");
		        }
		        
		        // The save and commit happen even when the task will not run, so data map values
		        // are written back on every trigger.
		        session.save(task);
		        session.flush();
	
		        DBUtil.commitTransaction();
        	}
	        
            //NOTE: The locks should be released before this part
            if (taskActive || runForced) {
		        taskLog = new TaskLog();
		        taskLog.setStartTime(new Date());
		
		        execute();
		        
		        taskLog.setResult(successCode);
		        taskLog.setEndTime(new Date());
            }
        }
        catch (LASException le) {
            // taskLog is only created once the lock section has succeeded, so a failure while
            // loading still leaves it null here and the result cannot be set.
            if (taskLog != null) {
            	taskLog.setResult(le.getErrorCode());
            }
        }
        catch (HibernateException he) {
        	if (taskLog != null) {
        		taskLog.setResult("error.db-at-task-execution");
        	}
        	he.printStackTrace();
        }
        catch (Exception e) {
        	if (taskLog != null) {
        		taskLog.setResult("error.task-execution");
        	}
        	e.printStackTrace();
        }
        finally {
        	//guarantee task execution wrap up items are concluded before proceeding
        	if (taskLog != null) recordTaskLog(dataMap, taskLog);
        }
    }
    

    /**
     * Runs the task while holding its task lock, and removes the lock afterwards.
     */
    public void execute()
        throws LASException {
    	// The per-task lock keeps two runs of the same task object from overlapping; it is removed
    	// in finally so a failed run does not leave a stale lock.
    	synchronized (AbstractTask.getTaskLock(task)) {
            try {
                task.execute();
            }
            finally {
            	AbstractTask.removeTaskLock(task);
            }
    	}
    }

    /**
     * Gets the task attribute of the LASQuartzJob object
     *
     *@return    The task value
     */
    public Task getTask() {
        return task;
    }


    /**
     * Sets the task attribute of the LASQuartzJob object
     *
     *@param  theTask  The new task value
     */
    public void setTask(Task theTask) {
        task = theTask;
    }


    /**
     * Gets the entity class name used to look up the task
     *
     *@return    The className value
     */
    public abstract String getClassName();


    /**
     * Records the task status and a new task log entry.
     * 
     * @param dataMap
     * @param taskStatus
     * @param taskResult
     * @param startTime
     * @param endTime
     * @throws LASException
     */
    public void record(JobDataMap dataMap, String taskStatus, String taskResult, Date startTime, 
        Date endTime)
        throws LASException {

        Session session = null;
        
        try {
        	// Runs under the same DBUtil lock as execute so status changes and log inserts do not
        	// interleave with a loading job.
        	synchronized (DBUtil.getLock()) {
        		session = DBUtil.getCurrentSession();
		
		        DBUtil.beginTransaction();
		
		        TaskLog taskLog = new TaskLog();
		        taskLog.setStartTime(startTime);
		        taskLog.setEndTime(endTime);
		        taskLog.setResult(taskResult);
		        loadTask(session, dataMap);
		        // The explicit status is set after loadTask, because loadTask may reset it from the
		        // data map.
		        task.setStatus(taskStatus);
		        recordAdditionalInfo(session, dataMap, taskStatus, taskResult, startTime, endTime);
		        taskLog.setParent(task);
		        session.save(taskLog);
		
		        task.getTaskLogs().add(taskLog);
		        session.save(task);
		        session.flush();
		
		        DBUtil.commitTransaction();
        	}
        }
        catch (Exception e) {
        	// Any failure rolls back the whole transaction, so neither the status nor the log
        	// entry is written, and callers get an LASException.
        	DBUtil.rollback();
        	e.printStackTrace();
            ExceptionUtil.throwLASException("error.db-recording-task-and-or-task-log", 
                e.getMessage());
        }
    }


    /**
     * Hook for subclasses to record additional task information.
     *
     *@exception  LASException   
     */
    public void recordAdditionalInfo(Session session, JobDataMap dataMap, String taskStatus, 
        String taskResult, Date startTime, Date endTime)
        throws LASException {
    }


    /**
     * Logs the entries of the data map.
     */
    public void printDataMap(JobDataMap dataMap) {
        // Iterates the wrapped map so every key is logged, not only string values.
        Map<String, Object> wmap = dataMap.getWrappedMap();
        Set<String> keys = wmap.keySet();

        for (String k : keys) {
            // never log the password in clear text
            Object value = "PASSWORD".equals(k) ? "****" : wmap.get(k);
            logger.debug("key = " + k + ", value = " + value);
        }
    }
    
    
    /**
     * Attaches one finished log entry to the task; an LASException during loading is only printed
     * and the transaction is left uncommitted.
     */
    protected void recordTaskLog(JobDataMap dataMap, TaskLog taskLog) {
    	Set<TaskLog> taskLogSet = null;
    	
    	synchronized (DBUtil.getLock()) {
    		Session session = DBUtil.getCurrentSession();
    		DBUtil.beginTransaction();
    		
    		try {
    			loadTask(session, dataMap);
    			task.setStatus(dataMap.getString("STATUS"));
    			taskLogSet = task.getTaskLogs();
    			
    			taskLog.setParent(task);
    			taskLogSet.add(taskLog);
    			
    			session.saveOrUpdate(task);
    			session.flush();
    			
    			DBUtil.commitTransaction();
    		}
    		catch (LASException le) {
    			le.printStackTrace();
    		}
    	}        
    }
}
