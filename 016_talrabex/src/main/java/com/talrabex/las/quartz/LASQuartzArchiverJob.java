/*
 * Fills an Archiver task from Quartz job data. loadTask first lets the base class find or create
 * the task and copy the common values. It then replaces the task's six field groups with ones
 * built from the data map and sets a fresh zip writer on it. Old field entities are deleted and
 * new ones saved through the caller's Hibernate session, so every call must run inside that
 * session's open transaction.
 */
package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.task.Task;
import com.talrabex.las.task.archiver.Archiver;
import com.talrabex.las.task.field.Field;
import com.talrabex.las.task.field.SummaryField;
import com.talrabex.las.task.field.TitleField;
import com.talrabex.las.task.field.WhatField;
import com.talrabex.las.task.field.WhenField;
import com.talrabex.las.task.field.WhereField;
import com.talrabex.las.task.field.WhoField;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.io.InsightWriter;
import com.talrabex.las.util.io.LASZipWriter;
import com.talrabex.las.util.quartz.QuartzDataMapper;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.quartz.JobDataMap;

/**
 *	This class maps a Quartz Job to a Las Archiver task.
 */
public class LASQuartzArchiverJob extends AbstractLASQuartzJob {

	protected final Log logger = LogFactory.getLog(getClass());
        
	@Override
	public Task createTask() {
		return new Archiver();
	}

	/**
	 * The casts to Archiver below hold because the base lookup queries the Archiver entity and
	 * createTask returns an Archiver.
	 */
	@Override
	public boolean loadTask(Session session, JobDataMap dataMap)
			throws HibernateException, LASException {
		boolean isNewTask = super.loadTask(session, dataMap);

		// Runs after the base load so that the new fields point at the task that the base class
		// has just found or created.
		loadTaskFields(dataMap, session);
		
		// A new writer is set on every load, for both a newly created task and one read from the
		// database.
		InsightWriter writer = new LASZipWriter();
		((Archiver) task).setInsightWriter(writer);
		
		return isNewTask;
	}

	/**
	 * Each group goes through the same steps. It reads the current fields, then reads names and
	 * display names from the data map keys. It sizes a new array to the name count and renews the
	 * fields, then stores the array on the task.
	 */
	protected void loadTaskFields(JobDataMap dataMap, Session session)
		throws LASException {
		Field[] currentFields = ((Archiver) task).getWhatFields();
		String[] newFieldNames 
		  = QuartzDataMapper.constructFieldArray(dataMap, "WHAT_FILED");
		String[] newFieldDisplayNames 
		  = QuartzDataMapper.constructFieldArray(dataMap, "WHAT_FILED_DISPLAY_NAME");
		// With no names the array is null, and the task's group is cleared, because renewFields
		// still deletes the old fields.
		WhatField[] newWhatFields = ((newFieldNames != null) && (newFieldNames.length > 0)) 
		  ? new WhatField[newFieldNames.length] : null;
		renewFields(WhatField.class, currentFields, newWhatFields, newFieldNames, newFieldDisplayNames, session);
		((Archiver) task).setWhatFields(newWhatFields);
		
		currentFields = ((Archiver) task).getWhenFields();
		newFieldNames
		  = QuartzDataMapper.constructFieldArray(dataMap, "WHEN_FIELD");
		newFieldDisplayNames 
		  = QuartzDataMapper.constructFieldArray(dataMap, "WHEN_FIELD_DISPLAY_NAME");
		WhenField[] newWhenFields = ((newFieldNames != null) && (newFieldNames.length > 0))
		  ? new WhenField[newFieldNames.length] : null;
		renewFields(WhenField.class, currentFields, newWhenFields, newFieldNames, newFieldDisplayNames, session);
		((Archiver) task).setWhenFields(newWhenFields);
		
		currentFields = ((Archiver) task).getWhereFields();
		newFieldNames
		  = QuartzDataMapper.constructFieldArray(dataMap, "WHERE_FIELD");
		newFieldDisplayNames 
		  = QuartzDataMapper.constructFieldArray(dataMap, "WHERE_FIELD_DISPLAY_NAME");
		WhereField[] newWhereFields = ((newFieldNames != null) && (newFieldNames.length > 0))
		  ? new WhereField[newFieldNames.length] : null;
		renewFields(WhereField.class, currentFields, newWhereFields, newFieldNames, newFieldDisplayNames, session);
		((Archiver) task).setWhereFields(newWhereFields);
		
		currentFields = ((Archiver) task).getWhoFields();
		newFieldNames
		  = QuartzDataMapper.constructFieldArray(dataMap, "WHO_FIELD");
		newFieldDisplayNames 
		  = QuartzDataMapper.constructFieldArray(dataMap, "WHO_FIELD_DISPLAY_NAME");
		WhoField[] newWhoFields = ((newFieldNames != null) && (newFieldNames.length > 0))
		  ? new WhoField[newFieldNames.length] : null;
		renewFields(WhoField.class, currentFields, newWhoFields, newFieldNames, newFieldDisplayNames, session);
		((Archiver) task).setWhoFields(newWhoFields);
		
		currentFields = ((Archiver) task).getTitleFields();
		newFieldNames
		  = QuartzDataMapper.constructFieldArray(dataMap, "TITLE_FIELD");
		newFieldDisplayNames 
		  = QuartzDataMapper.constructFieldArray(dataMap, "TITLE_FIELD_DISPLAY_NAME");
		TitleField[] newTitleFields = ((newFieldNames != null) && (newFieldNames.length > 0))
		  ? new TitleField[newFieldNames.length] : null;
		renewFields(TitleField.class, currentFields, newTitleFields, newFieldNames, newFieldDisplayNames, session);
		((Archiver) task).setTitleFields(newTitleFields);
		
		currentFields = ((Archiver) task).getSummaryFields();
		newFieldNames
		  = QuartzDataMapper.constructFieldArray(dataMap, "SUMMARY_FIELD");
		newFieldDisplayNames 
		  = QuartzDataMapper.constructFieldArray(dataMap, "SUMMARY_FIELD_DISPLAY_NAME");
		SummaryField[] newSummaryFields = ((newFieldNames != null) && (newFieldNames.length > 0))
		  ? new SummaryField[newFieldNames.length] : null;
		renewFields(SummaryField.class, currentFields, newSummaryFields, newFieldNames, newFieldDisplayNames, session);
		((Archiver) task).setSummaryFields(newSummaryFields);
	}

	/**
	 * Replaces one group by deleting every current field, then building one field per name with
	 * fieldClass.newInstance. Each field class therefore needs an accessible no-argument
	 * constructor. newFields must be at least as long as newFieldNames, and it is filled in place
	 * so the caller gets the saved objects.
	 */
	protected void renewFields(Class<? extends Field> fieldClass, Field[] currentFields, Field[] newFields, 
			                   String[] newFieldNames, String[] newFieldDisplayNames, Session session)
		throws LASException {
		if (currentFields != null) {
			for (Field f : currentFields) {
				session.delete(f);
			}
		}
		
		// Errors from the deletions above are outside this try, so they propagate as they are.
		// Failures from here on become an LASException.
		try {
			if (newFieldNames != null) {
				for (int i = 0; i < newFieldNames.length; i++) {
					newFields[i] = fieldClass.newInstance();
					
					if ((newFieldNames != null) && (newFieldNames.length > i)) {
						newFields[i].setFieldName(newFieldNames[i]);
					}
					// Display names may be fewer than names. For example, with three names and two
					// display names, the third field gets no display name.
					if ((newFieldDisplayNames != null) && (newFieldDisplayNames.length > i)) {
						newFields[i].setFieldDisplayName(newFieldDisplayNames[i]);
					}
					
					// The parent is set before the save, so each saved row refers to the loaded
					// task.
					newFields[i].setParent(task);
					
					session.save(newFields[i]);
					
					logger.debug("renewFields(...): Field: " + newFields[i].toString() 
					  + " fieldName: " + newFields[i].getFieldName());
				}
			}
		}
		catch (Exception e) {
			// The cause is logged with its stack trace before being wrapped, since the rethrown
			// exception carries only its message.
			logger.error("renewFields(...): could not create or save fields of " + fieldClass.getName(), e);
			ExceptionUtil.throwLASException("error.task-execution", e.getMessage());
		}
	}

	/**
	 * Reloads the task fields when the task status is active.
	 */
	@Override
	public void recordAdditionalInfo(Session session, JobDataMap dataMap, String taskStatus, String taskResult, Date startTime, Date endTime)
	  throws LASException {
		// this implementation only needs to synchronize the text fields if status is active
		boolean saveOrUpdate = "active".equals(taskStatus); 
		// Called from record after loadTask, inside the same transaction. For any other status the
		// fields stay as loadTask left them.
		if (saveOrUpdate) loadTaskFields(dataMap,session);
	}

	/**
	 *@return    The className value
	 */
	@Override
	public String getClassName() {
		// The base class puts this into its lookup query, giving "from Archiver where name =
		// :name".
		return "Archiver";
	}
}
