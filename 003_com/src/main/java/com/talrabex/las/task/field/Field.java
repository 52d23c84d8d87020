/*
 * Base type for the fields of a task. Each field holds a numeric id, a field name, a display name
 * and a link back to its owning Task, all set through plain setters. The Task link is transient,
 * so a deserialized field has a null parent until setParent is called again.
 */
package com.talrabex.las.task.field;

import com.talrabex.las.task.Task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Field implements Serializable{
	/**
	 * Constructor
	 */
	public Field(){
	}
	
	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		this.id = id;
	}

	public void setParent(Task task){
		parent = task;
	}
	
	public Task getParent(){
		return parent;
	}
	

	protected transient Task parent = null;
	protected Long id = null;
	protected String fieldName = null;
	protected String fieldDisplayName = null;
	public static final long serialVersionUID = 4720L;


	public String getFieldName() {
		return fieldName;
	}


	public void setFieldName(final String theFieldName) {
		this.fieldName = theFieldName;
	}


	public String getFieldDisplayName() {
		return fieldDisplayName;
	}


	public void setFieldDisplayName(final String theFieldDisplayName) {
		this.fieldDisplayName = theFieldDisplayName;
	}
	
	/**
	 * Returns null for a null or empty array; otherwise the names keep input order, e.g. fields
	 * named "title" and "who" give {"title","who"}.
	 */
	public static String[] toStringArray(final Field[] fields){
		String[] fieldArray = null;
		if (fields != null && fields.length > 0)
		{
			List<String> fieldList = new ArrayList<String>();
			fieldArray = new String[fields.length];
			for (int i=0;i<fields.length;i++)
			{
				fieldList.add(fields[i].getFieldName());
			}
			if(fieldList.size()>0){
				fieldArray = fieldList.toArray(new String[fieldList.size()]);
			}
		}
		return fieldArray;
		
	}

}
