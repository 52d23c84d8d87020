/*
 * Answers queries about scheduled tasks, task logs and Quartz jobs for the QueryService interface,
 * and also resets task statuses in one place. Each database call runs inside a synchronized block
 * on DBUtil.getLock(), with a transaction on DBUtil's current session. The transaction is
 * committed on success; on HibernateException it is rolled back before the error goes to
 * ExceptionUtil.throwLASException. The public overloads feed into a few protected workers, and
 * every task-list call ends in the seven-argument getScheduledTaskList, which also attaches
 * per-collection counts to archiving tasks. Scheduler details come from the Quartz job whose name
 * and group both equal the task's database name, so setScheduler must be called before those
 * lookups.
 */
package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.command.TaskLogQuery;
import com.talrabex.las.command.TaskQuery;
import com.talrabex.las.dao.HibernateTaskDAO;
import com.talrabex.las.dao.TaskDAO;
import com.talrabex.las.service.QueryService;
import com.talrabex.las.task.CollectionIndexCreator;
import com.talrabex.las.task.Task;
import com.talrabex.las.task.TaskLog;
import com.talrabex.las.task.archiver.Archiver;
import com.talrabex.las.task.archiver.ArchiverCollectionIndexCreator;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.quartz.QuartzDataMapper;
import com.selmevia.publisher.common.util.db.DBUtil;
import com.selmevia.publisher.dao.AncillaryIndexDAO;
import com.selmevia.publisher.dao.HibernateAncillaryIndexDAO;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.CacheMode;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * A Quartz implementation of QueryService.
 * 
 * This service is used to query scheduled tasks, task logs and the Quartz scheduler.
 * 
 */
@SuppressWarnings("unchecked")
public class LASQuartzQueryService implements QueryService
{
    protected final Log logger = LogFactory.getLog(getClass());

    /**
     * Set through setScheduler and null until then; getTaskSchedulerInformation and
     * createCurrentlyExecutingJobNameSet dereference it without a check.
     */
    protected Scheduler scheduler = null;

    /**
     * Return a List of Task elements
     */
    @Override
    public java.util.List<Task> getScheduledTaskList(TaskQuery taskQuery) throws LASException
    {
        java.util.List<Task> taskList = null;
        // A null query yields null rather than an empty list; otherwise paging, the active filter
        // and the sort order come from the query, with no task id or name filter.
        if (taskQuery != null)
        	taskList = getScheduledTaskList(taskQuery.getFirstResult(), taskQuery.getMaxResult(), taskQuery.isOnlyActive(), taskQuery.getSortProperty(),taskQuery.isAscendingOrder());

        return taskList;
    }
    
    /**
     * Get a scheduled task via given taskQuery.
     */
    @Override
    public Task getScheduledTask(TaskQuery taskQuery) throws LASException
    {
        Task task = null;
        if (taskQuery != null)
        {
        	// Uses the id/name overload, so any sort settings in the query are ignored and results
        	// are ordered by id ascending; the first match is returned, or null if the page is
        	// empty.
        	List<Task> taskList = getScheduledTaskList(taskQuery.getFirstResult(), taskQuery.getMaxResult(), taskQuery.getTaskId(), taskQuery.getTaskName(), taskQuery.isOnlyActive());
        	if (taskList != null && taskList.size() > 0)
        	   task = taskList.get(0);        		
        }

        return task;
    }

    /**
     * Get a scheduled task based on TaskId.
     */
    @Override
    public Task getScheduledTask(Long taskId) throws LASException 
    {
        Task task = null;
        // No paging and the active filter off, so inactive tasks are found too; with ordering by
        // id ascending, the lowest id wins if the DAO returns more than one row.
        List<Task> taskList = getScheduledTaskList(null, null, taskId, null, false);
    	if (taskList != null && taskList.size() > 0)
    	{
    		task = taskList.get(0);
    	}

        return task;
    }

    /**
     * Get a scheduled task based on TaskName.
     */
    @Override
    public Task getScheduledTask(String taskName) throws LASException 
    {
        Task task = null;
        // Same lookup as the id version, but the id is passed as null so only the name filter
        // reaches the DAO.
        List<Task> taskList = getScheduledTaskList(null, null, null, taskName, false);
    	if (taskList != null && taskList.size() > 0)
    	{
    		task = taskList.get(0);
    	}

        return task;
    }
    
    /**
     * This method is used to adjust tasks which have status "in-progress". To make sure tasks can be started successfully, we need to set all 
     * those tasks to "active" status.
     */
    @Override
    public void adjustTaskStatus() throws LASException
    {
        TaskDAO taskDAO = null;
        try
        {
            // Holding the shared DB lock for the whole transaction stops other methods that lock
            // the same object from using the current session between begin and commit.
            synchronized(DBUtil.getLock())
            {
                taskDAO = new HibernateTaskDAO();
            	taskDAO.beginTransaction(); 
                Criteria crit = DBUtil.getCurrentSession().createCriteria(Task.class);
                crit.add(Restrictions.eq("status", "in-progress"));
                // Rows are streamed forward-only, highest id first, with the second-level cache
                // bypassed, so tasks are visited one at a time instead of being loaded into a
                // list.
                ScrollableResults tasks = crit.addOrder(Order.desc("id")).setCacheMode(CacheMode.IGNORE).scroll(ScrollMode.FORWARD_ONLY);
                while (tasks.next())
                {
                    Task task = (Task) tasks.get(0);
                    // Every in-progress task is reset; for example, three tasks left in-progress
                    // by an interrupted run all become active before the commit below.
                    task.setStatus("active");
                    taskDAO.save(task);
                }        
                taskDAO.commitTransaction();
            }
        } 
        catch (HibernateException e)
        {
            // The rollback happens before the error is handed on, so a partly applied reset is not
            // committed.
            DBUtil.rollback();
            ExceptionUtil.throwLASException("error.while-adjusting-task-status", e.getMessage());
        }        
    }

    /**
     * Get the SchedulerInformation based on the job name.
     */
    @Override
    public SchedulerInformation getTaskSchedulerInformation(String jobName) throws LASException
    {
        // Resolves the name to a database id and delegates; an unknown name gives a null id, which
        // finds no task name and so returns null.
        Long taskId = getTaskId(jobName);
        return getTaskSchedulerInformation(taskId);
    }

    /**
     * Get the SchedulerInformation for the latest publishing task.

     * Note: URLRequester and Loader tasks are not publishing tasks.
     */
    @Override
    public SchedulerInformation getLatestPublishingSchedulerInformation(String institutionId, long collectionId, String vcId) throws LASException
    {
        SchedulerInformation schedulerInformation=null;
        List<Task> taskList = null;
        try
        {
            synchronized(DBUtil.getLock()){
	            Session session = DBUtil.getCurrentSession();
	            session.beginTransaction();
	            // The HQL excludes URLRequester and Loader by their class and orders by task_id
	            // descending, so the first row is the newest publishing task for the given
	            // institution, collection and vcId.
	            Query q = session.createQuery("from Task as task where task.class != URLRequester and task.class != Loader and task.institutionId = :institutionId and task.collectionId = :collectionId and task.vcId = :vcId order by task_id desc");

	            q.setParameter("institutionId",institutionId);
	            q.setParameter("collectionId",collectionId);
	            q.setParameter("vcId",vcId);

	            taskList = q.list();
	            DBUtil.commitTransaction();
            }
        }
        catch (HibernateException e)
        {
            DBUtil.rollback();
            ExceptionUtil.throwLASException("error.query_task_name", e.getMessage());
        }

        if (taskList != null && taskList.size() > 0){
			Task task = taskList.get(0);

			if (task != null){
				String taskName = task.getName();
				// Goes by name, which resolves back to an id and then to the Quartz job, so the
				// chosen task costs two more database lookups.
				schedulerInformation = getTaskSchedulerInformation(taskName);
			}
        }
        return schedulerInformation;
    }

    /**
     * Get the SchedulerInformation based on task id.
     */
    @Override
    public SchedulerInformation getTaskSchedulerInformation(Long taskId) throws LASException
    {
        SchedulerInformation sInfo = null;
        // The database name doubles as the Quartz job name; a task id with no row returns null
        // before the scheduler is touched.
        String jobName = getTaskName(taskId);
        if (jobName == null)
           return sInfo;
        // Jobs are looked up with a group equal to their name; for example, task "nightly" is job
        // nightly in group nightly, and a job scheduled under another group is not found and gives
        // null.
        String jobGroupStr = jobName;
        JobDetail scheduledJobDetail = null;
        JobDataMap dataMap = null;
        try
        {
            scheduledJobDetail = scheduler.getJobDetail(jobName, jobGroupStr);
            // A task that exists in the database but has no Quartz job returns null, not an empty
            // SchedulerInformation.
            if (scheduledJobDetail != null)
            {
                logger.debug("getTaskSchedulerInformation(...)");
                sInfo = new SchedulerInformation();
                sInfo.setTaskId(taskId);
                dataMap = scheduledJobDetail.getJobDataMap();
                populateSchedulerInformation(sInfo, dataMap);
            }
        } 
        catch (SchedulerException e)
        {
            e.printStackTrace();
            ExceptionUtil.throwLASException("error.reschedule", e.getMessage());
        } 
        catch (Exception e)
        {
            // This broader catch also takes runtime errors from populateSchedulerInformation, such
            // as a ClassCastException or NumberFormatException caused by a data map value of the
            // wrong type.
            e.printStackTrace();
            ExceptionUtil.throwLASException("error.reschedule", e.getMessage());
        }

        return sInfo;
    }
    
    /**
     * Get a list of scheduled tasks.
     */
    @Override
    public List<Task> getScheduledTaskList(Integer firstResult, Integer maxResult, boolean isOnlyActive) throws LASException
    {
        // No id or name filter; ordering defaults to id ascending through the five-argument
        // overload.
        return getScheduledTaskList(firstResult, maxResult, null, null, isOnlyActive);
    }  

    /**
     * Get a list of scheduled tasks, sorted by sortProperty.
     */
    @Override
    public List<Task> getScheduledTaskList(Integer firstResult, Integer maxResult, boolean isOnlyActive, String sortProperty, boolean isAscendingOrder) throws LASException
    {
        // Same as above, but with caller-chosen ordering and still no id or name filter.
        return getScheduledTaskList(firstResult, maxResult, null, null, isOnlyActive, sortProperty, isAscendingOrder);
    }     
    
    /**
     * Get the number of all scheduled tasks.
     */
    @Override
    public int getNumberScheduledTasks(boolean isOnlyActive) throws LASException
    {
    	int totalNumber = 0;
        Session session = null;
        try
        {
            synchronized (DBUtil.getLock())
            {
                session = DBUtil.getCurrentSession();
                DBUtil.beginTransaction();
                // Counts by fetching every matching id/status pair and taking the list size; for
                // example, 40 tasks of which 25 are active give 40, or 25 when isOnlyActive is
                // true.
                String query = "select t.id, t.status from Task t";
                if (isOnlyActive)
                	query += " where t.status = 'active'";

                List list = session.createQuery(query).list();
                totalNumber = list.size();
                session.flush();
                DBUtil.commitTransaction();
            }
        } 
        catch (HibernateException e)
        {
            DBUtil.rollback();
            ExceptionUtil.throwLASException("error.query-number-of-scheduled-tasks", e.getMessage());
        }
        return totalNumber;
    }    
    
    /**
     * Get a list of scheduled tasks from the database.  A list of Task objects are returned.
     * 
     * @param firstResult The first row in the result set to be returned.
     * @param maxResult The maximum number of results to return.
     * @param taskId The ID (database identifier) of the task if this is not null.
     * @param taskName The name of the tasks if the taskId is null and this is not null.
     * @param isOnlyActive Indicates whether the result should consist of only tasks with an 'active' status.
     * 
     * @param sortProperty The property used to sort the task list.
     * @param isAscendingOrder is used to sort the task list in ascending or descending order by sortProperty.
     * 
     * @return List -- The list of scheduled tasks
     * @throws LASException
     */
    protected List<Task> getScheduledTaskList(Integer firstResult, Integer maxResult, Long taskId, String taskName, boolean isOnlyActive, String sortProperty, boolean isAscendingOrder) throws LASException
    {
        List<Task> taskList = null;
        try
        {
            synchronized(DBUtil.getLock())
            {
                // Both DAOs are read inside one transaction begun through taskDAO, so the task
                // page and the two count maps come from the same unit of work.
                TaskDAO taskDAO = new HibernateTaskDAO();
                AncillaryIndexDAO ancillaryIndexDAO=new HibernateAncillaryIndexDAO();
                taskDAO.beginTransaction();
           	 	taskList = taskDAO.getScheduledTaskList(firstResult, maxResult, taskId, taskName, isOnlyActive, sortProperty, isAscendingOrder);
				// mapFailedCountToTask looks these maps up by an institutionId~collectionId~vcId
				// key, so their keys must take that form to match any task.
				Map<String,Long> unindexedMap = ancillaryIndexDAO.unindexedCountMap();
				Map<String,Long> unarchivedMap = ancillaryIndexDAO.unarchivedCountMap();
                taskDAO.commitTransaction();
                // Counts are copied onto the tasks after the commit but still under the lock, so
                // the returned list already carries them.
                mapFailedCountToTask(taskList, unindexedMap, unarchivedMap);
            }
        }  
        catch (Exception e)
        {
            // Any exception, not only HibernateException, rolls back here, including ones from the
            // two count queries.
            DBUtil.rollback();
            e.printStackTrace();
            ExceptionUtil.throwLASException("error.query-scheduled-task-list", e.getMessage());
        }

        return taskList;
    }

	/**
	 * Both maps must be non-null, since their sizes are read without a null check; a null or empty
	 * task list returns at once, as does the case where both maps are empty.
	 */
	protected void mapFailedCountToTask(List<Task> taskList, Map<String,Long> unindexedCountMap, Map<String,Long> unarchivedCountMap) {
		// early escape if nothing to do
		if (taskList == null ||	taskList.size() == 0 || (unindexedCountMap.size() == 0 && unarchivedCountMap.size() == 0)) return;

		// otherwise set unindexed/unarchived count
		for (Task task : taskList) {
			// Only Archiver and CollectionIndexCreator instances are considered; other task types
			// keep their counts untouched.
			if (!(task instanceof Archiver) && !(task instanceof CollectionIndexCreator)) continue;
			// Key example: institution "I1", collection 42 and vcId "V3" give "I1~42~V3"; a null
			// part becomes the text null.
			String key = task.getInstitutionId() + "~" + task.getCollectionId() + "~" +  task.getVcId();
			Long count = null;
			// ArchiverCollectionIndexCreator is tested first, so it reads the unindexed map even
			// if it is also an Archiver; a CollectionIndexCreator that is neither of these gets no
			// count.
			if (task instanceof ArchiverCollectionIndexCreator) count = unindexedCountMap.get(key);
			else if (task instanceof Archiver) count = unarchivedCountMap.get(key);
			if (count != null) {
				// Both the unindexed and the unarchived figure are stored through
				// setUnindexedCount; for example, an Archiver whose key maps to 5 in the
				// unarchived map gets 5, and a missing key leaves the previous value.
				task.setUnindexedCount(count);
			}
		}
	}
    
    /**
     * Get a list of scheduled tasks, sorted by id in ascending order.
     */
    protected List<Task> getScheduledTaskList(Integer firstResult, Integer maxResult, Long taskId, String taskName, boolean isOnlyActive) throws LASException 
    {
        // Fixes ordering to id ascending, which the single-task lookups rely on to return the
        // lowest matching id first.
        return getScheduledTaskList(firstResult, maxResult, taskId, taskName, isOnlyActive, "id", true);
    }

    /**
     * Return a {@link TaskLog} for a given {@link TaskLogQuery}.
     */
    @Override
    public TaskLog getTaskLog(TaskLogQuery taskLogQuery) throws LASException
    {
        TaskLog taskLog = null;
        // A null query gives null; only the log id is used, and the other query fields are
        // ignored.
        if (taskLogQuery != null)
        	taskLog = getTaskLog(taskLogQuery.getTaskLogId());
        
        return taskLog;
    }
    
    /**
     * Return a {@link TaskLog} for a given taskLogId.
     */
    @Override
    public TaskLog getTaskLog(Long taskLogId) throws LASException
    {
        TaskLog taskLog = null;

        Session session = null;
        try
        {
            synchronized(DBUtil.getLock())
            {
                session = DBUtil.getCurrentSession();
                DBUtil.beginTransaction();
                Criteria crit = session.createCriteria(TaskLog.class);
                // uniqueResult gives null when no log has this id.
                taskLog = (TaskLog)crit.add(Restrictions.eq("id", taskLogId)).uniqueResult();
                DBUtil.commitTransaction();
            }
        }  
        catch (HibernateException e)
        {
            DBUtil.rollback();
            ExceptionUtil.throwLASException("error.query-task-log", e.getMessage());
        }

        return taskLog;
    }

    /**
     * Return a list of TaskLog elements based on task log query.
     */
    @Override
    public java.util.List<TaskLog> getTaskLogList(TaskLogQuery taskLogQuery) throws LASException
    {
        java.util.List<TaskLog> taskLogList = null;
        // A null query gives null; paging, log id, parent task id and sort order come from the
        // query.
        if (taskLogQuery != null)
            taskLogList = getTaskLogList(taskLogQuery.getFirstResult(), taskLogQuery.getMaxResult(),taskLogQuery.getTaskLogId(), taskLogQuery.getTaskId(), taskLogQuery.getSortProperty(), taskLogQuery.isAscendingOrder());

        return taskLogList;
    }
    
    /**
     * Return a list of TaskLog elements based on given parameter.
     */
    protected List<TaskLog> getTaskLogList(Integer firstResult, Integer maxResult) throws LASException
    {
        return getTaskLogList(firstResult, maxResult, null, null);
    }

    /**
     * Return a list of TaskLog elements based on given parameters. The taskLogList is ordered by id in ascending order.
     */
    @Override
    public List<TaskLog> getTaskLogList(Integer firstResult, Integer maxResult, Long taskLogId, Long taskId) throws LASException 
    {
        return getTaskLogList(firstResult,maxResult,taskLogId,taskId,"id",true);
    }

    /**
     * Return a list of TaskLog elements based on given parameters, sorted by sortProperty (id if null).
     */
    @Override
    public List<TaskLog> getTaskLogList(Integer firstResult, Integer maxResult, Long taskLogId, Long taskId, String sortProperty, boolean isAscendingOrder) throws LASException
    {
        List<TaskLog> taskLogList = null;
        Session session = null;
        try
        {
            synchronized(DBUtil.getLock())
            {
                session = DBUtil.getCurrentSession();
                DBUtil.beginTransaction();
                Criteria crit = session.createCriteria(TaskLog.class);
                // Each null argument drops its restriction, so passing all nulls returns every log
                // ordered by id.
                if (firstResult != null)
                    crit.setFirstResult(firstResult.intValue());

                if (maxResult != null)
                    crit.setMaxResults(maxResult.intValue());

                if (taskLogId != null)
                    crit.add(Restrictions.eq("id", taskLogId));

                if (taskId != null)
                    crit.add(Restrictions.eq("parent.id", taskId));
                
                // A null sort property falls back to id; the name goes straight into the Criteria
                // order, so it must name a mapped TaskLog property.
                if (sortProperty==null) sortProperty="id";
                if (isAscendingOrder)
                	taskLogList = crit.addOrder(Order.asc(sortProperty)).list();
                else
                	taskLogList = crit.addOrder(Order.desc(sortProperty)).list();
                
                DBUtil.commitTransaction();
            }
        }  
        catch (HibernateException e)
        {
            DBUtil.rollback();
            ExceptionUtil.throwLASException("error.query-task-log-list", e.getMessage());
        }

        return taskLogList;
    }
    
    @Override
    public Scheduler getScheduler()
    {
        return scheduler;
    }

    @Override
    public void setScheduler(Scheduler theScheduler)
    {
        scheduler = theScheduler;
    }
    
    /**
     * Builds the set of job names currently running in this scheduler instance; two running
     * instances of the same job collapse into one entry, and an empty set means nothing is
     * running.
     */
    protected Set<String> createCurrentlyExecutingJobNameSet() throws LASException
    {
        Set<String> set = new HashSet<String>();

        try
        {
            List<JobExecutionContext> jobExecutionContextList = (List<JobExecutionContext>)scheduler.getCurrentlyExecutingJobs();
            for (JobExecutionContext ctx : jobExecutionContextList)
            {
                JobDetail jobDetail = ctx.getJobDetail();
                String jobName = jobDetail.getName();
                logger.debug("jobName: " + jobName);
                set.add(jobName);
            }
        } 
        catch (SchedulerException e)
        {
            ExceptionUtil.throwLASException("error.scheduler", e.getMessage());
        }

        return set;
    }

    /**
     * Get the name of the task, given the task ID.
     */
    @Override
    public String getTaskName(Long taskId) throws LASException
    {
        String taskName = null;
        Session session = null;
        try
        {
        	Task task = null;
            synchronized(DBUtil.getLock())
            {
                session = DBUtil.getCurrentSession();
                session.beginTransaction();
                session.createQuery("from Task where id = :id").setParameter("id", taskId).list();
                // uniqueResult returns null when no task has this id, which leaves taskName null.
                task = (Task)session.createQuery("from Task where id = :id").setParameter("id", taskId).uniqueResult();
                DBUtil.commitTransaction();
        	}
        	if (task != null)
        	{
        		taskName = task.getName();
        	}
        }
        catch (HibernateException e)
        {
            DBUtil.rollback();
            ExceptionUtil.throwLASException("error.query_task_name", e.getMessage());
        }
        return taskName;
    }
    
    /**
     * Get the id of the task, given the name of the task.
     */
    @Override
    public Long getTaskId(String taskName) throws LASException
    {
    	Long taskId = null;
        Session session = null;
        try
        {
        	Task task = null;
            synchronized(DBUtil.getLock())
            {
                session = DBUtil.getCurrentSession();
                session.beginTransaction();
                // A name shared by more than one task makes uniqueResult throw a Hibernate
                // exception, which is caught below and passed to throwLASException; no match gives
                // null.
                task = (Task)session.createQuery("from Task where name = :name").setParameter("name", taskName).uniqueResult();
                DBUtil.commitTransaction();
        	}
        	if (task != null)
        	{
        		taskId = task.getId();
        	}
        }
        catch (HibernateException e)
        {
            DBUtil.rollback();
            ExceptionUtil.throwLASException("error.query_task_id", e.getMessage());
        }            	
        
        return taskId;	
    }

    /**
     * Copies the job data entries into sInfo, each absent key giving null except where a default
     * is noted below; the String keys must hold String values, or the cast fails.
     */
    protected void populateSchedulerInformation(SchedulerInformation sInfo, JobDataMap dataMap)
    {
        Object obj = null;
        sInfo.setTaskName(((obj = dataMap.get("TASK_NAME")) != null) ? (String) obj : null);
        sInfo.setTaskType(((obj = dataMap.get("TASK_TYPE")) != null) ? (String) obj : null);
        sInfo.setDescription(((obj = dataMap.get("DESCRIPTION")) != null) ? (String) obj : null);
        sInfo.setDirectoryPath(((obj = dataMap.get("DIRECTORY_PATH")) != null) ? (String) obj : null);
        sInfo.setTargetURL(((obj = dataMap.get("TARGET_URL")) != null) ? (String) obj : null);
        sInfo.setUserServerAddress(((obj = dataMap.get("USER_MANAGER_ADDRESS")) != null) ? (String) obj : null);
        sInfo.setUserName(((obj = dataMap.get("USER_NAME")) != null) ? (String) obj : null);
        sInfo.setPassword(((obj = dataMap.get("PASSWORD")) != null) ? (String) obj : null);
        sInfo.setInstitutionId(((obj = dataMap.get("INSTITUTION_ID")) != null) ? (String) obj : null);
        // The collection id is stored as text and parsed, so "42" becomes 42; a non-numeric value
        // throws NumberFormatException.
        sInfo.setCollectionId(((obj = dataMap.get("COLLECTION_ID")) != null) ? Long.parseLong((String) obj) : null);
        sInfo.setCollectionName(((obj = dataMap.get("COLLECTION_NAME")) != null) ? (String) obj : null);
        sInfo.setVcId(((obj = dataMap.get("VC_ID")) != null) ? (String) obj : null);
        sInfo.setTheme(((obj = dataMap.get("THEME")) != null) ? (String) obj : null);
        sInfo.setHeaderGraphicURL(((obj = dataMap.get("HEADER_GRAPHIC_URL")) != null) ? (String) obj : null);
        sInfo.setCanonicalServerAddress(((obj = dataMap.get("CANONICAL_SERVER_ADDRESS")) != null) ? (String) obj : null);
        sInfo.setAccessLevel(((obj = dataMap.get("ACCESS_LEVEL")) != null) ? (String) obj : null);
        sInfo.setUserGroup(((obj = dataMap.get("USER_GROUP")) != null) ? (String) obj : null);
        sInfo.setUrlRequesterMethod(((obj = dataMap.get("URL_REQUESTER_METHOD")) != null) ? (String) obj : null);
        // A missing status is replaced by the literal text STATUS rather than null.
        sInfo.setStatus(((obj = dataMap.get("STATUS")) != null) ? (String) obj : "STATUS");

        // The repeated field lists are built by QuartzDataMapper.constructFieldArray from the data
        // map, once for each of these key names.
        String[] fields = QuartzDataMapper.constructFieldArray(dataMap, "NAME");
        sInfo.setNames(fields);

        fields = QuartzDataMapper.constructFieldArray(dataMap, "VALUE");
        sInfo.setValues(fields);

        fields = QuartzDataMapper.constructFieldArray(dataMap, "WHERE_FIELD");
        sInfo.setWhereFields(fields);

        fields = QuartzDataMapper.constructFieldArray(dataMap, "WHAT_FILED");
        sInfo.setWhatFields(fields);

        fields = QuartzDataMapper.constructFieldArray(dataMap, "WHEN_FIELD");
        sInfo.setWhenFields(fields);

        fields = QuartzDataMapper.constructFieldArray(dataMap, "WHO_FIELD");
        sInfo.setWhoFields(fields);

        fields = QuartzDataMapper.constructFieldArray(dataMap, "SUMMARY_FIELD");
        sInfo.setSummaryFields(fields);

        fields = QuartzDataMapper.constructFieldArray(dataMap, "TITLE_FIELD");
        sInfo.setTitleFields(fields);

        // Schedule parts are stored as String arrays and cast directly, so these keys must hold
        // String[] values.
        sInfo.setSeconds(((obj = dataMap.get("SECONDS")) != null) ? (String[]) obj : null);
        sInfo.setMinutes(((obj = dataMap.get("MINUTES")) != null) ? (String[]) obj : null);
        sInfo.setHours(((obj = dataMap.get("HOURS")) != null) ? (String[]) obj : null);
        // WEEK defaults to true when absent; Boolean.parseBoolean yields true only for "true" in
        // any letter case, so any other text gives false.
        sInfo.setWeekly(((obj = dataMap.get("WEEK")) != null) ? Boolean.parseBoolean( (String)obj) : true);
        sInfo.setMonth(((obj = dataMap.get("MONTH")) != null) ? (String[]) obj : null);
        sInfo.setDayOfMonth(((obj = dataMap.get("DAY_OF_MONTH")) != null) ? (String[]) obj : null);
        sInfo.setDayOfWeek(((obj = dataMap.get("DAY_OF_WEEK")) != null) ? (String[]) obj : null);
        sInfo.setCronExpression(((obj = dataMap.get("CRON_EXPRESSION")) != null) ? (String) obj : null);
        // Running immediately defaults to false when the key is absent.
        sInfo.setRunScheduledTaskImmediately(((obj = dataMap.get("RUN_SCHEDULED_TASK_IMMEDIATELY")) != null) ? Boolean.parseBoolean((String) obj) : false);
    }
}
