package com.talrabex.insight.collectionmanager.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The linking state of one media batch on the media linking tab: the linking mode (by file name,
 * by an external mapping file, or none), the mapping file, the field the link identifiers are
 * matched against and the relations read from the mapping file.
 */
public class MediaBatchLinkingInfo
{
	/** true when the batch's media are not linked to records. */
	protected boolean mediaNoMap = false;

	/** true when the link identifiers come from an external mapping file. */
	protected boolean externalMapping = false;

	/** The path of the mapping file as entered; "" when none. */
	protected String mappingFilePath = "";

	/** The mapping file, or null when the path is empty or does not name a readable file. */
	protected File mappingFile = null;

	/** The display name of the linked field the identifiers are matched against; "" when none. */
	protected String mappingFieldName = "";

	/** The rows shown for the mapping file (source file name, link identifier). */
	protected List mappingRelationList = new ArrayList();

	/** The source file names already read from the mapping file. */
	protected Set previewFilenames = new HashSet();

	/** true when the batch holds elements that can be linked. */
	protected boolean linkableElementsExist = false;

	/** Guards against enable events fired while one is being fired. */
	protected boolean firingEnableEvent = false;

	public boolean isMediaNoMap()
	{
		return mediaNoMap;
	}

	/**
	 * mediaNoMap and externalMapping are separate flags; nothing here keeps them exclusive.
	 */
	public void setMediaNoMap(boolean mediaNoMap)
	{
		this.mediaNoMap = mediaNoMap;
	}

	public boolean isExternalMapping()
	{
		return externalMapping;
	}

	public void setExternalMapping(boolean externalMapping)
	{
		this.externalMapping = externalMapping;
	}

	public String getMappingFilePath()
	{
		return mappingFilePath;
	}

	public void setMappingFilePath(String mappingFilePath)
	{
		// null is stored as "", so getMappingFilePath never returns null.
		this.mappingFilePath = (mappingFilePath == null) ? "" : mappingFilePath;
	}

	public File getMappingFile()
	{
		return mappingFile;
	}

	/**
	 * Not checked against mappingFilePath; the caller keeps the two in step.
	 */
	public void setMappingFile(File mappingFile)
	{
		this.mappingFile = mappingFile;
	}

	public String getMappingFieldName()
	{
		return mappingFieldName;
	}

	public void setMappingFieldName(String mappingFieldName)
	{
		// null is stored as "", so getMappingFieldName never returns null.
		this.mappingFieldName = (mappingFieldName == null) ? "" : mappingFieldName;
	}

	public List getMappingRelationList()
	{
		return mappingRelationList;
	}

	public void setMappingRelationList(List mappingRelationList)
	{
		// The list is stored as given, not copied, and null is accepted.
		this.mappingRelationList = mappingRelationList;
	}

	public Set getPreviewFilenames()
	{
		// There is no setter; callers change the returned set itself.
		return previewFilenames;
	}

	public boolean isLinkableElementsExist()
	{
		return linkableElementsExist;
	}

	public void setLinkableElementsExist(boolean linkableElementsExist)
	{
		this.linkableElementsExist = linkableElementsExist;
	}

	public boolean isFiringEnableEvent()
	{
		return firingEnableEvent;
	}

	/**
	 * Only stored here; the callers set and clear it around firing.
	 */
	public void setFiringEnableEvent(boolean firingEnableEvent)
	{
		this.firingEnableEvent = firingEnableEvent;
	}
}
