/*
 * Loads a collection's XML zip file through a reader whose parsers feed the shared exporter.
 * createCollectionIndexCreator copies connection and collection settings from another task. Under
 * the shared luna api lock, execute builds the reader from Spring beans, prepares it, purges the
 * collection's media through the exporter and reads the file, then closes the reader and the
 * distribution. After the lock is released, it runs any chained next task.
 */
package com.talrabex.las.task;

import com.talrabex.las.export.ExportHandler;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.io.FileHelper;
import com.talrabex.las.util.io.InsightReader;
import com.talrabex.las.util.io.LASZipReader;
import com.talrabex.las.util.xml.LASXMLParser;
import com.talrabex.las.util.xml.XMLParser;
import com.selmevia.publisher.distribution.CollectionDistribution;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CollectionIndexCreator extends AbstractTask {
	public static final long serialVersionUID = 549;
	public static final String taskType = "collection-index-creator";
	
	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * This field hides AbstractTask's insightReader: setInsightReader and getInsightReader use the
	 * inherited field, while execute works with this one, which initReader fills.
	 */
	protected InsightReader insightReader = null;
	protected boolean rearchve = false;
	
	protected CollectionDistribution collectionDistribution = null;
	
	/**
	 * Copies only the settings listed below; the name, cron expression, status and field mappings
	 * keep their defaults.
	 */
	public static CollectionIndexCreator createCollectionIndexCreator(Task task, boolean isRearchive) {
		CollectionIndexCreator nextTask = new CollectionIndexCreator();
		
		nextTask.setRearchive(isRearchive);
		nextTask.setInstitutionId(task.getInstitutionId());
		nextTask.setCollectionId(task.getCollectionId());
		nextTask.setVcId(task.getVcId());
		nextTask.setUserServerAddress(task.getUserServerAddress());
		nextTask.setUserName(task.getUserName());
		nextTask.setPassword(task.getPassword());
		nextTask.setDirectoryPath(task.getDirectoryPath());
		
		InsightReader reader = new LASZipReader();
		
		XMLParser xmlParser = new LASXMLParser();
		
		List<XMLParser> xmlParsers = new ArrayList<XMLParser>();
	
		xmlParsers.add(xmlParser);
	
		reader.setXmlParsers(xmlParsers);
		
		// Stored through the inherited setter, so this reader lands in AbstractTask's field, not
		// in the one execute uses.
		nextTask.setInsightReader(reader);
		
		return nextTask;
	}
		
	public void execute() {		
		// Serialize access to the luna api across tasks
		synchronized(AbstractTask.getLunaApiLock()) {
			try {
				initReader();
				
				//initialize the reader
				insightReader.init();
				
				//pre-populate collection info
				insightReader.prePopulateCollectionInfo();
				
				//Purge the collection
				purgeCollection();
				
				logger.debug("loading...");
				
				//Execute the task
				insightReader.read();
			}
			catch(RuntimeException re) {
				// Runtime failures are printed and rethrown unchanged; these include a parser list
				// shorter than two, or parsers that are not ExportHandlers, reached in initReader.
				re.printStackTrace();
				throw re;
			}
			catch(Exception e) {
				// Checked failures are logged with their message and cause, then converted through
				// ExceptionUtil with the error key.
				logger.error("execute(): "+ e.getMessage());
				logger.error("execute(): "+ e.getCause());
				
				e.printStackTrace();
				
				ExceptionUtil.throwLASException("error.single-collection-index-creation", e.getMessage());
			}
			finally {
				//Close the reader
				try{ insightReader.close();} catch(Exception e){e.printStackTrace();}
				
				// If initReader failed before assigning these, either may still be null; that
				// failure is caught and printed here, so the original exception is the one that
				// propagates.
				try{ collectionDistribution.close();} catch(Exception e){e.printStackTrace();}
			}
		}
		
		// Runs after the lock is released, so a chained CollectionIndexCreator acquires it afresh
		// in its own execute.
		if(nextTask != null) {
			nextTask.execute();
		}
		
		// The status line is logged only when this task is the last or next-to-last in the chain.
		if(logger.isInfoEnabled() 
			&& (nextTask == null || (nextTask != null && nextTask.getNextTask() == null))) {
			String s = insightReader.statusMessage();
			logger.info(s);
		}
				
	}
	
	public void initReader() throws Exception {
		insightReader = (InsightReader) applicationContext.getBean("insightReader");
		
		collectionDistribution = (CollectionDistribution)applicationContext.getBean("collectionDistribution");
		
		List<XMLParser> xmlParsers = insightReader.getXmlParsers();
		
		// The exporter is static and shared; these settings are applied while execute holds the
		// luna api lock, so another task that also takes that lock cannot change them mid-run.
		exporter.setRearchive(rearchve);
		exporter.setCollectionDistribution(collectionDistribution);
		
		((ExportHandler)xmlParsers.get(0)).setExporter(exporter);
		((ExportHandler)xmlParsers.get(1)).setExporter(exporter);	
		
		// Uses the same arguments as AbstractTask.createXMLZipFile, so the reader gets the File
		// that method would return for this task.
		File inputFile = FileHelper.createXMLZipFile(directoryPath, prefix, institutionId, collectionId, vcId);
		
		insightReader.setResource(inputFile);
	}
	
	/**
	 * Called inside execute after the reader is prepared and before read(), while the luna api
	 * lock is held.
	 */
	public void purgeCollection() {
		exporter.purgeAllMediaByCollection();
	}

	public boolean getRearchive() {
		return rearchve;
	}

	public void setRearchive(boolean b) {
		rearchve = b;
	}
	
	public String toString() {
		return taskType;
	}
	
}
