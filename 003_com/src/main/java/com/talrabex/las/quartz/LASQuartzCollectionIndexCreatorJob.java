/*
 * Sets up collection index creator jobs: after the common load from AbstractLASQuartzJob, the task
 * gets a zip reader that parses with a list holding one LASXMLParser. The reader is built anew on
 * each loadTask call rather than taken from the stored task.
 */
package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.task.CollectionIndexCreator;
import com.talrabex.las.task.Task;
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

public class LASQuartzCollectionIndexCreatorJob extends AbstractLASQuartzJob {
	protected final Log logger = LogFactory.getLog(getClass());

	  public Task createTask() {
		    return new CollectionIndexCreator();
		  }

		  public boolean loadTask(Session session, JobDataMap dataMap) throws HibernateException, LASException {

			boolean isNewTask = super.loadTask(session, dataMap);

			InsightReader reader = new LASZipReader();
			XMLParser xmlParser = new LASXMLParser();
			List<XMLParser> xmlParsers = new ArrayList<XMLParser>();
			xmlParsers.add(xmlParser);
			reader.setXmlParsers(xmlParsers);

			task.setInsightReader(reader);

			return isNewTask;
		  }

		  /**
		   * Names the entity queried by the parent's loadTask.
		   */
		  public String getClassName() {
		  	return "CollectionIndexCreator";
		  }
}
