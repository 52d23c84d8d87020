/*
 * Archiver variant whose toString reports the constant task type
 * "archiver-collection-index-creator". It adds only a re-archive limit, which defaults to 2.
 */
package com.talrabex.las.task.archiver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ArchiverCollectionIndexCreator extends Archiver
{	
	public static final long serialVersionUID = 293L;
	
	public static final String taskType = "archiver-collection-index-creator";
	
	protected final Log logger = LogFactory.getLog(getClass());

	protected int maxReArchive = 2;

	public int getMaxReArchive()
	{
		return maxReArchive;
	}

	public void setMaxReArchive(int maxReArchive)
	{
		this.maxReArchive = maxReArchive;
	}

	public String toString() 
	{
		return taskType;
	}
}
