package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.task.CollectionIndexCreator;
import com.talrabex.las.task.Task;
import com.talrabex.las.task.archiver.ArchiverCollectionIndexCreator;
import com.talrabex.las.util.io.InsightReader;
import com.talrabex.las.util.io.LASZipReader;
import com.talrabex.las.util.xml.LASXMLParser;
import com.talrabex.las.util.xml.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.quartz.JobDataMap;

/**
 *  Maps a Quartz job to an archiver task that is followed by a collection index creator.
 */
public class LASQuartzArchiverCollectionIndexCreatorJob extends LASQuartzArchiverJob {

	protected final Log logger = LogFactory.getLog(getClass());
    
    @Override
    public Task createTask() {
        Task task = new ArchiverCollectionIndexCreator();
        return task;
    }
    
    /**
     * Loads the archiver task and attaches a collection index creator as its next task.
     *
     *@param  session           the current session
     *@param  dataMap           the job data
     *@return                   true if a new task was created
     */
    @Override
    public boolean loadTask(Session session, JobDataMap dataMap)
        throws HibernateException, LASException {
    	// The base load runs first so task holds the loaded or new entity before its values are
    	// copied.
    	boolean isNewTask = super.loadTask(session, dataMap);
        // A new next task is built on every load and is never read from the database, so its
        // settings always mirror the parent's current values.
        Task nextTask = new CollectionIndexCreator();

        nextTask.setInstitutionId(task.getInstitutionId());
        nextTask.setCollectionId(task.getCollectionId());
        nextTask.setVcId(task.getVcId());
        nextTask.setUserServerAddress(task.getUserServerAddress());
        nextTask.setUserName(task.getUserName());
        nextTask.setPassword(task.getPassword());
        nextTask.setDirectoryPath(task.getDirectoryPath());

        // The reader gets a single LASXMLParser; any other parser list must be set here.
        InsightReader reader = new LASZipReader();
        XMLParser xmlParser = new LASXMLParser();
        List<XMLParser> xmlParsers = new ArrayList<XMLParser> ();
        xmlParsers.add(xmlParser);
        reader.setXmlParsers(xmlParsers);
        nextTask.setInsightReader(reader);
        task.setNextTask(nextTask);
        
        return isNewTask;
    }
    
    /**
     *@return    The className value
     */
    @Override
    public String getClassName() {
        // Must match the mapped entity name used in the lookup query.
        return "ArchiverCollectionIndexCreator";
    }
}
