/*
 * Holds one source-file record of a media batch: where the file lives, its processing status, the
 * destination media id and the object key that links it to a collection object. Records are built
 * either from stored values or from a process-list item, and both paths trim slashes so that
 * getFullSrcFilepath can join path and name with a single separator. Identity rests only on
 * batchElementID, which backs equals and getIndex. Status is one of three int flags, shown as text
 * by getStatusToString.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;

public abstract class CcMediaBatchElement implements IndexedObject, DatabaseRecord
{
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("CcMediaBatchElement: " + message, level);
	}

	/**
	 * Any value other than the three flags falls through to the unknown label.
	 */
	public static String getStatusToString(int status)
	{
		if (status == NOT_PROCESSED)
		{
			return "PENDING";
		}
		if (status == PROCESSED_SUCCESS)
		{
			return "PROCESSED-SUCCESS";
		}
		if (status == PROCESSED_ERROR)
		{
			return "PROCESSED-ERROR";
		}
		return "STATUS UKNOWN";
	}


	// Status flags
	public static final int NOT_PROCESSED = 0;
	public static final int PROCESSED_SUCCESS = 1;
	public static final int PROCESSED_ERROR = 2;


	protected CcMediaBatch batch;

	protected int batchElementID = -1;
	protected int status = NOT_PROCESSED;
	protected String srcFilepath = "";
	protected String srcFilename = "";
	protected String fullSrcFilepath = null;	// allows for the ability to only store a single alternate source path
	/**
	 * Starts at -1; CcMediaBatch.getBatchElement finds an element by matching this value.
	 */
	protected long destMediaID = -1;
	protected String objectKey = "";
	protected int objectKeyFieldID = -1;


	public CcMediaBatchElement(int batchElementID)
	{
		this.batchElementID = batchElementID;
	}

	/**
	 * A null path or name becomes empty; otherwise trailing slashes are cut from the path and
	 * leading ones from the name. objectKey is stored as given, null included.
	 */
	public CcMediaBatchElement(CcMediaBatch batch, int batchElementID, int status, String srcFilepath, String srcFilename,
							   long destMediaID, int objectKeyFieldID, String objectKey)
	{
		this.status = status;
		this.srcFilepath = (srcFilepath != null) ? InsightUtilities.rightTrimSlashes(srcFilepath) : "";
		this.srcFilename = (srcFilename != null) ? InsightUtilities.leftTrimSlashes(srcFilename) : "";
		this.destMediaID = destMediaID;
		this.objectKeyFieldID = objectKeyFieldID;
		this.objectKey = objectKey;
		this.batch = batch;
		this.batchElementID = batchElementID;
	}

	/**
	 * A null item leaves every field at its default. The key field id is taken from the batch's
	 * mapping field, not from the item itself.
	 */
	public CcMediaBatchElement(CcMediaBatchProcessListItem item)
	{
		if (item != null)
		{
			batch = item.getBatch();
			batchElementID = item.getBatchElementID();
			status = item.getBatchElementStatus();
			srcFilepath = InsightUtilities.rightTrimSlashes(item.getSourceFileItem().getFileParent());
			srcFilename = InsightUtilities.leftTrimSlashes(item.getSourceFileItem().getFileName());
			destMediaID = item.getDestMediaID();
			objectKeyFieldID = item.getBatch().getMappingFieldID();
			objectKey = item.getObjectLinkItem().getObjectLink();
		}
	}

	public void setBatchElementID(int batchElementID)
	{
		this.batchElementID = batchElementID;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * Unlike the constructors, the setters store path and name without trimming slashes.
	 */
	public void setSrcFilepath(String srcFilepath)
	{
		this.srcFilepath = srcFilepath;
	}

	public void setSrcFilename(String srcFilename)
	{
		this.srcFilename = srcFilename;
	}

	public void setDestMediaID(long destMediaID)
	{
		this.destMediaID = destMediaID;
	}

	public void setObjectKeyFieldID(int objectKeyFieldID)
	{
		this.objectKeyFieldID = objectKeyFieldID;
	}

	public void setObjectKey(String objectKey)
	{
		this.objectKey = objectKey;
	}

	/**
	 * Requires batch to be set, which the int-only constructor does not do.
	 */
	public int getBatchID()
	{
		return batch.getBatchID();
	}

	public CcMediaBatch getBatch()
	{
		return batch;
	}
	public int getBatchElementID()
	{
		return batchElementID;
	}

	public int getStatus()
	{
		return status;
	}

	public String getSrcFilepath()
	{
		return srcFilepath;
	}

	public String getSrcFilename()
	{
		return srcFilename;
	}

	public long getDestMediaID()
	{
		return destMediaID;
	}

	public int getObjectKeyFieldID()
	{
		return objectKeyFieldID;
	}

	public String getObjectKey()
	{
		return objectKey;
	}

	public String getFullSrcFilepath()
	{
		// allows for definition of a full source path that will
		// override the path which will result from the concatenation of
		// (first) srcFilepath & (last) srcFilename
		if (fullSrcFilepath == null || fullSrcFilepath.length() == 0)
		{
			// Example: path /media/in and name a.tif give /media/in/a.tif where the separator is
			// /. An empty fullSrcFilepath counts as unset.
			return getSrcFilepath() + File.separator + getSrcFilename();
		}

		return fullSrcFilepath;
	}

	public boolean equals(Object dr)
	{
		if (dr instanceof DatabaseRecord)
		{
			return(equalsRecord((DatabaseRecord)dr));
		}
		else
		{
			return super.equals(dr);
		}
	}

	public int getIndex()
	{
		return getBatchElementID();
	}

	/**
	 * Two elements with the same batchElementID are equal whatever their paths or keys, so two
	 * elements both still at -1 also match; CcMediaBatch.haveBatchElementsChanged depends on this
	 * through List.contains.
	 */
	public boolean equalsRecord(DatabaseRecord dr)
	{
		if (dr instanceof CcMediaBatchElement)
		{
			return(getBatchElementID() == ((CcMediaBatchElement)dr).getBatchElementID());
		}
		else
		{
			return false;
		}
	}
}
