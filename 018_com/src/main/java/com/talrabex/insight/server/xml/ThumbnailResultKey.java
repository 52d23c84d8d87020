package com.talrabex.insight.server.xml;

import java.util.Objects;

/**
 * Simple key object that uses the objectID and imageID to associate thumbnails
 * with the correct data.
 */
public class ThumbnailResultKey
{
	private int hashCode;
	private Long objectID;
	private Long imageID;

	private ThumbnailResultKey()
	{
	}

	/**
	 * The hash is taken from the string "objID|imgID", for example (12, 7) gives the hash of
	 * "12|7".
	 */
	public ThumbnailResultKey(long objID, long imgID)
	{
		StringBuffer tmp = new StringBuffer();
		tmp.append(objID).append('|').append(imgID);

		hashCode = tmp.toString().hashCode();

		objectID = new Long(objID);
		imageID = new Long(imgID);
	}

	public boolean equals(Object o)
	{
		// Equality compares the cached hash and both IDs.
		if ((o instanceof ThumbnailResultKey) && (hashCode == ((ThumbnailResultKey)o).hashCode)
			&& Objects.equals(objectID, ((ThumbnailResultKey)o).objectID)
			&& Objects.equals(imageID, ((ThumbnailResultKey)o).imageID))
		{
			return true;
		}
		else
		{
			return false;
		}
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
