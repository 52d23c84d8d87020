/*
 * Runs the archiver job as a re-archive: createTask supplies a new ReArchiver, and loadTask lets
 * the parent load the stored task. A plain Archiver is then swapped for a ReArchiver copy, and
 * anything that is not an Archiver is passed to throwLASException.
 */
package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.task.Task;
import com.talrabex.las.task.archiver.Archiver;
import com.talrabex.las.task.archiver.ReArchiver;
import com.talrabex.las.util.ExceptionUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.quartz.JobDataMap;

/**
 * Encapsulates the LAS ReArchiver Job in Quartz.
 */
public class LASQuartzReArchiverJob extends LASQuartzArchiverJob
{
    protected final Log logger = LogFactory.getLog(getClass());

    @Override
    public Task createTask()
    {
        return new ReArchiver();
    }
    
    @Override
    public boolean loadTask(Session session, JobDataMap dataMap) throws HibernateException, LASException
    {
    	// The parent's new-task flag is returned unchanged, even when the task is swapped below.
    	boolean isNewTask = super.loadTask(session, dataMap);
        if (! (task instanceof ReArchiver) && task instanceof Archiver)
        {
        	logger.debug("loadTask(..) ready to create a rearchiver.");
        	task = ReArchiver.copyArchiver((Archiver)task);
        }
        else if (! (task instanceof Archiver))
        {
        	ExceptionUtil.throwLASException("error.not-archive-task");
        }
    	
    	return isNewTask;
    }    
}
