/*
 * Identifies a thumbnail result by an object ID and image ID pair. The hash is precomputed from
 * both IDs.
 */
package com.talrabex.insight.server.xml;

public class ThumbnailResultKey
{
	private int hashCode;
	private Long objectID;
	private Long imageID;


	private ThumbnailResultKey()
	{

	}
	public ThumbnailResultKey(long objectID, long imageID)
	{
		this();
		StringBuffer hB = new StringBuffer();
		hB.append(objectID);
		hB.append('|');
		hB.append(imageID);
		// Hashes the text "objectID|imageID"; for example, IDs 12 and 7 hash the string "12|7".
		hashCode = hB.toString().hashCode();
		this.objectID = new Long(objectID);
		this.imageID = new Long(imageID);

	}

	public boolean equals(Object obj)
	{

		if (obj instanceof ThumbnailResultKey)
		{
			if (hashCode == ((ThumbnailResultKey)obj).hashCode)
				return true;
		}

		 return false;
	}

	public int hashCode()
	{
		return hashCode;
	}

	public Long getObjectID()
	{
		return objectID;
	}

	public Long getImageID()
	{
		return imageID;
	}

}
