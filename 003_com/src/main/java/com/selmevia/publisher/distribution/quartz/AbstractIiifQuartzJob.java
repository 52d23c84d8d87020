package com.selmevia.publisher.distribution.quartz;

import com.talrabex.las.quartz.QuartzJob;
import com.selmevia.publisher.common.util.db.DBUtil;
import com.selmevia.publisher.distribution.IiifException;
import com.selmevia.publisher.distribution.dao.HibernateIiifTaskDAO;
import com.selmevia.publisher.distribution.dao.HibernateIiifTaskLogDAO;
import com.selmevia.publisher.distribution.dao.IiifTaskDAO;
import com.selmevia.publisher.distribution.dao.IiifTaskLogDAO;
import com.selmevia.publisher.distribution.task.AbstractIiifTask;
import com.selmevia.publisher.distribution.task.IiifTask;
import com.selmevia.publisher.distribution.task.IiifTaskLog;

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

/**
 * This is an abstract class for the quartz job implementation.
 */
public abstract class AbstractIiifQuartzJob implements IiifQuartzJob, QuartzJob {

	protected IiifTask task = null;
	protected final Log logger = LogFactory.getLog(this.getClass());

	// keep a static reference to application context for all sub tasks to share
	protected static ApplicationContext applicationContext = null;

	static {
		applicationContext = new ClassPathXmlApplicationContext("iiif-task.xml");
	}

	public abstract IiifTask createTask();

	/**
	 * Looks up the task by TASK_NAME in the given session, creating a new one if absent, then
	 * overwrites its fields from the data map. Returns true only for a newly created task.
	 */
	public boolean loadTask(Session session, JobDataMap dataMap) throws HibernateException, IiifException {

		boolean isNewTask = false;

		this.printDataMap(dataMap);
		logger.debug("dataMap.getString(IiifSchedulerInfo.NAME): " + dataMap.getString("TASK_NAME"));

		task = (IiifTask) session.createQuery("from " + getClassName() + " where name = :name").setParameter("name", dataMap.getString("TASK_NAME")).uniqueResult();

		if (task == null) {
			isNewTask = true;
			task = createTask();
		} else {
			logger.debug("uri: " + task.getUri());
		}

		loadProperties(dataMap);

		return isNewTask;
	}

	/**
	 * Every field is copied from the data map, so values saved in the database are replaced on
	 * each load.
	 */
	protected void loadProperties(JobDataMap dataMap)

	{
		task.setName(dataMap.getString("TASK_NAME"));
		task.setUri(dataMap.getString("URI"));
		task.setCronExpression(dataMap.getString("CRON_EXPRESSION"));
		task.setStatus(dataMap.getString("STATUS"));
		task.setCollectionName(dataMap.getString("COLLECTION_NAME"));
		task.setInstitutionName(dataMap.getString("INSTITUTION_NAME"));
		task.setCollectionType(dataMap.getString("COLLECTION_TYPE"));
	}

	/**
	 * The execute method is the entry point for the scheduler, and it loads
	 * the job data and calls the complex execute method with the default
	 * "completed" result and no forced flag
	 *
	 * @param jobContext The job execution context.
	 */
	public void execute(JobExecutionContext jobContext) throws JobExecutionException {
		JobDetail jobDetail = jobContext.getJobDetail();
		// Jobs without a detail do nothing; otherwise they run as unforced with result
		// "completed".
		if ( jobDetail != null ) {
			JobDataMap dataMap = jobContext.getJobDetail().getJobDataMap();
			execute(dataMap, "completed", false);
		}
	}


	/**
	 * This is the complex execute method for the scheduler, and it delegates to
	 * the AbstractIiifTask implementation of the task for processing logic, and
	 * provides locking for each task. It also manages database transaction
	 * scope and exception handling, and logs the resulting state of the task
	 * after the task has executed.
	 *
	 * @param context         A reference to the job data map.
	 * @param successCode     The result to record if the task completes.
	 * @param runForced       Whether to run the task even if it is not active.
	 */
	@Override
	public void execute(JobDataMap context, String successCode, boolean runForced) throws JobExecutionException {

		IiifTaskLog taskLog = new IiifTaskLog();
		boolean taskActive = false;
		HibernateIiifTaskDAO taskDAO = null;
		String status = "active";

		try {
			
			taskDAO = new HibernateIiifTaskDAO();
			
			// Loading and marking the task in-progress happen under the shared database lock so
			// the status change commits before the long-running work starts.
			synchronized ( DBUtil.getLock() ) {
				
				taskDAO.beginTransaction();
				loadTask(DBUtil.getCurrentSession(), context);
				
				taskActive = "active".equals(task.getStatus());
				// An inactive task is still saved, but its status is left unchanged and it is not
				// run unless forced.
				if (taskActive || runForced) {
					task.setStatus("in-progress");
				}
				
				taskDAO.save(task);
				taskDAO.commitTransaction();
			}

			// if (active status OR running with a force parameter) then run the
			// task
			if (taskActive || runForced) {
				taskLog = new IiifTaskLog();
				taskLog.setStartTime(new Date());

				//actually execute the task.
				//note that each task gets its own object lock to allow desyncronization with other
				//tasks.
				this.execute();

				taskLog.setResult(successCode);
				taskLog.setEndTime(new Date());
			}
			
			synchronized ( DBUtil.getLock() ) {
			
				// A run puts its progress logs in the task's log set; they are recorded here. The
				// logs loaded with the task (those with an id) are stored already and are skipped.
				Set<IiifTaskLog> progressLogs = task.getTaskLogs();
				if(progressLogs!=null){
					for(IiifTaskLog l:progressLogs){
						if(l.getId()!=null){
							continue;
						}
						try {
							this.record(context,"active",l.getResult(), l.getStartTime(), l.getEndTime(),l.getNotes());
						} catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		} catch (IiifException le) {
			try {
				DBUtil.rollback();
			} catch (Exception ee) {
				logger.error("Error in database rollback", ee);
			}
			
			// taskLog is created before the run, so it also exists when the failure happened
			// before execute.
			if (taskActive || runForced) {
				// don't rethrow the exception since it's most like already
				// logged
				taskLog.setResult("error.task-execution");
				taskLog.setStartTime(new Date());
				taskLog.setNotes(le.getMessage());
				taskLog.setEndTime(new Date());
				// Only an IiifException from the run moves the task to "inactive"; the other
				// failures keep status "active".
				status = "inactive";

			}
		} catch (HibernateException he) {
			DBUtil.rollback();

			if (taskActive || runForced) {
				// don't rethrow the exception since it's most like already
				// logged
				taskLog.setResult("error.db-at-task-execution");
			}
			he.printStackTrace();
		} catch (Exception e) {
			try {
				DBUtil.rollback();
			} catch (Exception ee) {
				logger.error("Error in database rollback", ee);
			}
			if (taskActive || runForced) {
				// don't rethrow the exception since it's most like already
				// logged
				taskLog.setResult("error.task-execution");
			}
			e.printStackTrace();
		} finally {
			// The final state is written once per run, after the status set in the catch blocks
			// above.
			if (taskActive || runForced) {
				try {
					this.record(context,status, taskLog.getResult(), taskLog.getStartTime(), taskLog.getEndTime(),taskLog.getNotes());
				} catch (Exception e1) {
					logger.error("Could not record log", e1);
				}
			}
		}

	}

	/**
	 * This is a wrapper around the task.execute method, to put a lock on
	 * the job.
	 *
	 * @throws Exception if the task fails
	 */
	@Override
	public void execute() throws Exception {
		
		//this synchronized block locks only THIS task, so other tasks
		//are not held up while it runs.
		
		synchronized ( AbstractIiifTask.getTaskLock(task) ) {
			  try {
				   task.execute();
			  } finally {
				  // The lock is removed once the task finishes, even if execute throws.
				  AbstractIiifTask.removeTaskLock(task);
			  }
		 }
	}

	@Override
	public IiifTask getTask() {
		return task;
	}

	@Override
	public void setTask(IiifTask theTask) {
		this.task = theTask;
	}


	/**
	 * This records the state of the task execution, writes a new
	 * IiifTaskLog, adds it to the IiifTask instance,
	 * and saves the instance.
	 */
	public void record(JobDataMap context, String taskStatus, String taskResult, Date startTime,
			Date endTime, String notes) throws IiifException {

		IiifTaskDAO taskDAO = null;
		IiifTaskLogDAO taskLogDAO = null;

		try {
			synchronized (DBUtil.getLock()) {
				taskDAO = new HibernateIiifTaskDAO();
				taskLogDAO = new HibernateIiifTaskLogDAO();

				taskDAO.beginTransaction();

				IiifTaskLog taskLog = new IiifTaskLog();
				taskLog.setStartTime(startTime);
				taskLog.setEndTime(endTime);
				if( notes != null ){
					taskLog.setNotes(notes);
				}
				taskLog.setResult(taskResult);

				//reload the task in the current session
				this.loadTask(DBUtil.getCurrentSession(),context);

				task.setStatus(taskStatus);

				recordAdditionalInfo(DBUtil.getCurrentSession(),context, taskStatus, taskResult, startTime,endTime);
				taskLogDAO.save(taskLog);

				Set<IiifTaskLog> taskLogSet = task.getTaskLogs();
				
				// A task with no log set yet gets a new set so the first log can be stored.
				if(taskLogSet != null){
					taskLogSet.add(taskLog);
				} else {
					taskLogSet = new HashSet<IiifTaskLog>();
					taskLogSet.add(taskLog);
					task.setTaskLogs(taskLogSet);
				}
					
				taskDAO.save(task);

				taskDAO.commitTransaction();
			}

		} catch (Exception e) {
			DBUtil.rollback();
			logger.error("record()", e);
			throw new IiifException(e);
		}
	}

	@Override
	public void record(JobDataMap dataMap, String taskStatus, String taskResult, Date startTime, Date endTime)
				throws IiifException {

		this.record( dataMap, taskStatus, taskResult, startTime, endTime, null);
	}

	/**
	 * This is a stub method that a child class can implement to add in extra
	 * task specific values to record, this is useful mainly when the task
	 * results in some state data that may exist across all the runs of a task.
	 */
	public void recordAdditionalInfo(Session session, JobDataMap context, String taskStatus, String taskResult,
			Date startTime, Date endTime) throws IiifException {

		// nothing to do
	}

	public void printDataMap(JobDataMap context) {
		Map<String, Object> wmap = context.getWrappedMap();
		Set<String> keys = wmap.keySet();
		for (String k : keys) {
			logger.debug("key = " + k + ", value = " + wmap.get(k));
		}
	}

	@Override
	abstract public String getClassName();
	
	/**
	 * Appends a log under the database lock; the task must already have a non-null log set.
	 */
	protected void recordTaskLog(JobDataMap context, IiifTaskLog taskLog){

		Set<IiifTaskLog> taskLogSet=null;
		
		synchronized ( DBUtil.getLock() ) {

			IiifTaskDAO taskDAO = new HibernateIiifTaskDAO();
			try {
			taskDAO.beginTransaction();
			this.loadTask(DBUtil.getCurrentSession(),context);
			
				taskLogSet = task.getTaskLogs();
				taskLogSet.add(taskLog);
				taskDAO.save(task);
				
				taskDAO.commitTransaction();
			} catch(IiifException ie){
				DBUtil.rollback();
				ie.printStackTrace();
			}
		}		
	}
}
