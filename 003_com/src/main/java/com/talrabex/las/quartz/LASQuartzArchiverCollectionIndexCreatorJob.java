/*
 * Chains an archiver task with a collection index step and a set number of archive-and-index
 * retries. loadTask takes the full archiver setup from LASQuartzArchiverJob, then replaces the
 * task's next task with a CollectionIndexCreator followed by the retry chain. The retry count
 * comes from the maxReArchive bean, or 10 when the bean cannot be read.
 */
package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.task.CollectionIndexCreator;
import com.talrabex.las.task.Task;
import com.talrabex.las.task.archiver.Archiver;
import com.talrabex.las.task.archiver.ArchiverCollectionIndexCreator;
import com.talrabex.las.task.archiver.ReArchiver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.quartz.JobDataMap;

public class LASQuartzArchiverCollectionIndexCreatorJob extends LASQuartzArchiverJob {
	protected final Log logger = LogFactory.getLog(getClass());

	  public Task createTask() {
		    return new ArchiverCollectionIndexCreator();
		  }

		  public boolean loadTask(Session session, JobDataMap dataMap) throws HibernateException, LASException {
			boolean isNewTask = super.loadTask(session, dataMap);

			// Replaces any re-archiver chain the parent loadTask attached, which itself was built
			// by this class's override of chainReArchiverIndexCreator.
			CollectionIndexCreator nextTask = CollectionIndexCreator.createCollectionIndexCreator(task, false);
			task.setNextTask(nextTask);
	 	   Object obj = null;
	 	   try {
	 	   obj = applicationContext.getBean("maxReArchive");
	 	   } catch(Exception e1) {}
	 	   Integer retries = (obj != null) ? (Integer)obj:new Integer(10);
			nextTask.setNextTask(chainReArchiverIndexCreator(retries));
			
			return isNewTask;
		  }
		 
		    /**
		     * Left empty, so re-archivers in this chain do not get the collect status the parent
		     * version sets.
		     */
		    protected void createReCollectionCondition(ReArchiver ra) {
		    	//do nothing
		    }
		 
		    /**
		     * Builds alternating re-archivers and index creators, one pair per retry; the count
		     * must be zero or more, as the recursion stops only at 0. Example with 2: ReArchiver,
		     * CollectionIndexCreator, ReArchiver, CollectionIndexCreator, then null.
		     */
		    protected ReArchiver chainReArchiverIndexCreator(int numberOfRetries) {
		    	
		    	if(numberOfRetries == 0) return null;
		    	
		    	ReArchiver nextReArchiver = ReArchiver.copyArchiver((Archiver)task);
		    	createReCollectionCondition(nextReArchiver);
		    	
		    	CollectionIndexCreator nextCollectionIndexCreator = CollectionIndexCreator.createCollectionIndexCreator(task, true);
		    	
		    	nextReArchiver.setNextTask(nextCollectionIndexCreator);
		    	
		    	nextCollectionIndexCreator.setNextTask(chainReArchiverIndexCreator(numberOfRetries - 1));
		    	
		    	return nextReArchiver;
		    }
		    
		    public String getClassName() {
		  		return "ArchiverCollectionIndexCreator";
		  	}

}
