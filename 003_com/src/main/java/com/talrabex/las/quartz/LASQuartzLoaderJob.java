/*
 * Runs loader tasks through the common job flow of AbstractLASQuartzJob without adding to it:
 * createTask supplies a new Loader when no stored task matches, and getClassName makes the lookup
 * query search Loader entities.
 */
package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.task.Loader;
import com.talrabex.las.task.Task;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.quartz.JobDataMap;

public class LASQuartzLoaderJob extends AbstractLASQuartzJob {
	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public Task createTask() {
		return new Loader();
	}
	
	/**
	 * Only delegates; the loaded task gets no extra wiring here.
	 */
	public boolean loadTask(Session session, JobDataMap dataMap) throws HibernateException, LASException {
		return super.loadTask(session, dataMap);
	  }
	
	public String getClassName() {
	  	return "Loader";
	}
}
