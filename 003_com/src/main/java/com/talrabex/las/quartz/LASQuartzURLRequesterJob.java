package com.talrabex.las.quartz;

import com.talrabex.las.command.SchedulerInformation;

import com.talrabex.las.LASException;
import com.talrabex.las.task.Task;
import com.talrabex.las.task.URLRequester;
import com.talrabex.las.util.quartz.QuartzDataMapper;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.quartz.JobDataMap;

/**
 * This class represents a LUNA URL requester Quartz job.
 */
public class LASQuartzURLRequesterJob extends AbstractLASQuartzJob {

	public Task createTask() {
		return new URLRequester();
	}
	/**
	 * Load the task with the JobDataMap and set the name and value fields
	 * of the URL requester from it.
	 * 
     * @param session Hibernate Session.
     * @param dataMap JobDataMap to identify the task.
     * 
	 * @return the result of the superclass loadTask.
     * 
	 * @throws HibernateException if there is a Hibernate related error.
	 * @throws LASException if there is an internal error.
	 */
	public boolean loadTask(Session session, JobDataMap dataMap)
			throws HibernateException, LASException {
		// The base load runs first so that task is set before the URLRequester-specific fields are
		// filled in.
		boolean isNewTask = super.loadTask(session, dataMap);
		// Both arrays are rebuilt from the indexed keys that createJobDetail wrote under the
		// "NAME" and "VALUE" prefixes.
		String[] names = QuartzDataMapper.constructFieldArray(dataMap, "NAME");
		String[] values = QuartzDataMapper.constructFieldArray(dataMap, "VALUE");

		((URLRequester) task).setNames(names);
		((URLRequester) task).setValues(values);
		// the request method the scheduler wrote (SchedulerInformation.URL_REQUESTER_METHOD)
		((URLRequester) task).setMethod(dataMap.getString(SchedulerInformation.URL_REQUESTER_METHOD));

		return isNewTask;
	}
	
	public String getClassName() {
		return "URLRequester";
	}
}
