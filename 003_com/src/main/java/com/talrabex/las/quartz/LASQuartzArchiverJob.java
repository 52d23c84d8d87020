/*
 * Prepares an archiver task for a run. After the common load it replaces the task's six field
 * lists with ones built from the data map, sets a zip writer and, for tasks of type "archiver",
 * appends a chain of re-archivers. Field lists are rebuilt on every load by deleting the stored
 * fields and saving new ones. The number of re-archivers comes from the maxReArchive bean in the
 * shared application context, falling back to 10.
 */
package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.dao.FieldDAO;
import com.talrabex.las.dao.HibernateFieldDAO;
import com.talrabex.las.task.Task;
import com.talrabex.las.task.archiver.Archiver;
import com.talrabex.las.task.archiver.ReArchiver;
import com.talrabex.las.task.field.Field;
import com.talrabex.las.task.field.SummaryField;
import com.talrabex.las.task.field.TitleField;
import com.talrabex.las.task.field.WhatField;
import com.talrabex.las.task.field.WhenField;
import com.talrabex.las.task.field.WhereField;
import com.talrabex.las.task.field.WhoField;
import com.talrabex.las.util.io.InsightWriter;
import com.talrabex.las.util.io.LASZipWriter;
import com.talrabex.las.util.quartz.QuartzDataMapper;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.quartz.JobDataMap;

public class LASQuartzArchiverJob extends AbstractLASQuartzJob {

	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public Task createTask() {
		return new Archiver();
	}
	
	@Override
	public boolean loadTask(Session session, JobDataMap dataMap) throws HibernateException, LASException {

		boolean isNewTask = super.loadTask(session, dataMap);

		loadTaskFields(dataMap, session);

		// A new writer is set on every load rather than kept on the stored task.
		InsightWriter writer = new LASZipWriter();

		((Archiver)task).setInsightWriter(writer);

		// Only task type "archiver" gets the retry chain here.
		if("archiver".equals(task.getTaskType())) {
		   Object obj = null;
		   try {
		   // When getBean throws, the exception is ignored and obj stays null, so the default of
		   // 10 applies.
		   obj = applicationContext.getBean("maxReArchive");
		   } catch(Exception e1) {}
		   Integer retries = (obj != null) ? (Integer)obj:new Integer(10);
	
		   task.setNextTask(chainReArchiverIndexCreator(retries));
		}
		
		return isNewTask;
	  }

	/**
	 * Handles the six lists the same way: names come from one data map key, display names from the
	 * matching DISPLAY_NAME key, and the array is sized by the names, or null when there are none.
	 * The result replaces the task's list even when null, so a data map without names clears that
	 * list.
	 */
	protected void loadTaskFields(JobDataMap dataMap, Session session) throws LASException {
		Field[] currentFields = ((Archiver)task).getWhatFields();
		String []newFieldNames = QuartzDataMapper.constructFieldArray(dataMap, "WHAT_FILED");
		String []newFieldDisplayNames = QuartzDataMapper.constructFieldArray(dataMap, "WHAT_FILED_DISPLAY_NAME");
		// renewFields fills this array in place; its length matches the names so each name gets
		// exactly one field.
		WhatField[] newWhatFields = (newFieldNames != null && newFieldNames.length > 0) ? new WhatField[newFieldNames.length] : null;
		renewFields(WhatField.class, currentFields, newWhatFields, newFieldNames, newFieldDisplayNames, session);
		((Archiver)task).setWhatFields(newWhatFields);

		currentFields = ((Archiver)task).getWhenFields();
		newFieldNames = QuartzDataMapper.constructFieldArray(dataMap, "WHEN_FIELD");
		newFieldDisplayNames = QuartzDataMapper.constructFieldArray(dataMap, "WHEN_FIELD_DISPLAY_NAME");
		WhenField[] newWhenFields = (newFieldNames != null && newFieldNames.length > 0) ? new WhenField[newFieldNames.length] : null;
		renewFields(WhenField.class, currentFields, newWhenFields, newFieldNames, newFieldDisplayNames, session);
		((Archiver)task).setWhenFields(newWhenFields);

		currentFields = ((Archiver)task).getWhereFields();
		newFieldNames = QuartzDataMapper.constructFieldArray(dataMap, "WHERE_FIELD");
		newFieldDisplayNames = QuartzDataMapper.constructFieldArray(dataMap, "WHERE_FIELD_DISPLAY_NAME");
		WhereField[] newWhereFields = (newFieldNames != null && newFieldNames.length > 0) ? new WhereField[newFieldNames.length] : null;
		renewFields(WhereField.class, currentFields, newWhereFields, newFieldNames, newFieldDisplayNames, session);
		((Archiver)task).setWhereFields(newWhereFields);

		currentFields = ((Archiver)task).getWhoFields();
		newFieldNames = QuartzDataMapper.constructFieldArray(dataMap, "WHO_FIELD");
		newFieldDisplayNames = QuartzDataMapper.constructFieldArray(dataMap, "WHO_FIELD_DISPLAY_NAME");
		WhoField[] newWhoFields = (newFieldNames != null && newFieldNames.length > 0) ? new WhoField[newFieldNames.length] : null;
		renewFields(WhoField.class, currentFields, newWhoFields, newFieldNames, newFieldDisplayNames, session);
		((Archiver)task).setWhoFields(newWhoFields);

		currentFields = ((Archiver)task).getTitleFields();
		newFieldNames = QuartzDataMapper.constructFieldArray(dataMap, "TITLE_FIELD");
		newFieldDisplayNames = QuartzDataMapper.constructFieldArray(dataMap, "TITLE_FIELD_DISPLAY_NAME");
		TitleField [] newTitleFields = (newFieldNames != null && newFieldNames.length > 0) ? new TitleField[newFieldNames.length] : null;
		renewFields(TitleField.class, currentFields, newTitleFields, newFieldNames,  newFieldDisplayNames, session);
		((Archiver)task).setTitleFields(newTitleFields);

		currentFields = ((Archiver)task).getSummaryFields();
		newFieldNames = QuartzDataMapper.constructFieldArray(dataMap, "SUMMARY_FIELD");
		newFieldDisplayNames = QuartzDataMapper.constructFieldArray(dataMap, "SUMMARY_FIELD_DISPLAY_NAME");
		SummaryField[] newSummaryFields = (newFieldNames != null && newFieldNames.length > 0) ? new SummaryField[newFieldNames.length] : null;
		renewFields(SummaryField.class, currentFields, newSummaryFields, newFieldNames, newFieldDisplayNames, session);
		((Archiver)task).setSummaryFields(newSummaryFields);
	}

	/**
	 * Deletes every current field, then creates one field of fieldClass per name, in order, with
	 * the display name at the same index when there is one, links it to the task and saves it.
	 * Example: names [a, b, c] with display names [A] give three fields, only the first with a
	 * display name. fieldClass needs a no-argument constructor for newInstance.
	 */
	protected void renewFields(Class<? extends Field> fieldClass, Field[] currentFields, Field [] newFields, String []newFieldNames,
			String []newFieldDisplayNames, Session session) throws LASException {

		FieldDAO fieldDAO  = new HibernateFieldDAO();
		if(currentFields != null) {
			for(Field f : currentFields) {
				fieldDAO.delete(f);
			}
		}

		try {
		if (newFieldNames != null)
		for(int i = 0; i < newFieldNames.length; i++) {
			newFields[i] = fieldClass.newInstance();
			if (newFieldNames != null && newFieldNames.length > i) {
				newFields[i].setFieldName(newFieldNames[i]);
			}
			if (newFieldDisplayNames != null && newFieldDisplayNames.length > i) {
				newFields[i].setFieldDisplayName(newFieldDisplayNames[i]);
			}
			newFields[i].setParent(task);
			fieldDAO.save(newFields[i]);
			logger.debug("renewFields(...): Field: " +newFields[i].toString() + " fieldName: " + newFields[i].getFieldName());
		}

		}catch (RuntimeException e) {
			throw e;
		}catch (Exception e) {
			throw new RuntimeException(e);
		}


	}

	 /**
	  * Builds a straight chain of re-archivers, each a copy of the task with the recollection
	  * condition applied; the count must be zero or more, as the recursion stops only at 0.
	  * Example with 3: ReArchiver, ReArchiver, ReArchiver, then null.
	  */
	 protected ReArchiver chainReArchiverIndexCreator(int numberOfRetries) {
	    	if(numberOfRetries == 0) return null;

	    	ReArchiver nextReArchiver = ReArchiver.copyArchiver((Archiver)task);
	    	createReCollectionCondition(nextReArchiver);
	    	nextReArchiver.setNextTask(chainReArchiverIndexCreator(numberOfRetries - 1));
	    	return nextReArchiver;
	    }
	 
	 /**
	  * Applied to each re-archiver in the chain; subclasses override it to change or drop this
	  * setting.
	  */
	 protected void createReCollectionCondition(ReArchiver ra) {
	    	ra.setCollectStatus(6);
	 }

	/**
	 * Called from record after the status is set; only a status of "active" rebuilds the field
	 * lists from the data map.
	 */
	public void recordAdditionalInfo(Session session, JobDataMap dataMap, String taskStatus, String taskResult, Date startTime, Date endTime)
    throws LASException {
		boolean isActive = "active".equals(taskStatus);
		if(isActive) loadTaskFields(dataMap, session);
    }
	
	/**
	 * Used as the entity name in the lookup query of AbstractLASQuartzJob.loadTask.
	 */
	public String getClassName() {
		return "Archiver";
	}

}
