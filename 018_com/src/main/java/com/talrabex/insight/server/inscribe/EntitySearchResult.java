/*
 * Holds one hit from an entity search: the entity's type and ID, the collection it came from, its
 * caption and sort strings, and its media files. The caption and sort setters swap nulls for empty
 * strings. getSortString folds the sort values into one cached key, and compareTo orders results
 * by that key, ignoring case. equals defers to EntityKeyComparer for any EntityKey, so a result
 * can match other key types for the same entity.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.backend.TrinityConnector;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * A single result of an entity search query, as returned by the server.
 * Holds the entity key, caption and sort data, and the media files of the entity.
 */

public class EntitySearchResult
    implements Serializable, Comparable, EntityKey
{
	static final long serialVersionUID = 8787466317232903755L;
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.HIGH);
    }

    public static void debugOut(String msg, int level)
    {
    	Debug.debugOut("EntitySearchResult: " + msg, level);
    }

    protected int entityTypeID;
    protected long entityID;

    /**
     * These collection fields start empty and are filled only by setCollectionKey.
     */
    protected String institutionID = "";
    protected String collectionID = "";
    protected String vcID = "";


    protected String[] captionData = null;
    /**
     * Transient, so it is null after deserialization; sortStr is not transient, so a sort key
     * built before serialization survives.
     */
    protected transient String[] sortData = null;

    protected String sortStr = null;
    protected List mediaFiles = new Vector(0);

    public EntitySearchResult(int entityTypeID, long entityID)
    {
        this.entityTypeID = entityTypeID;
        this.entityID = entityID;
    }


    /**
     * Skips null and any file already present by equals, and returns the argument either way.
     */
    public ImageFile addThumbnailFile(ImageFile thumbnail)
    {
        if ((thumbnail != null) && !mediaFiles.contains(thumbnail))
        {
            mediaFiles.add(thumbnail);
        }

        return thumbnail;
    }


    /**
     * Keeps the caller's array by reference and replaces its null entries with empty strings in
     * that same array; a null argument becomes an empty array.
     */
    public void setCaptionData(String[] data)
    {
        this.captionData = data;
        
        if (this.captionData == null)
        {
            this.captionData = new String[0];
        }
    
        // null check
        for (int i = 0; i < captionData.length; i++)
        {
            if (captionData[i] == null)
            {
                captionData[i] = "";
            }    
        }
    }
    
    
    /**
     * Ignored when data is null, no caption array exists yet or the index falls outside it; the
     * argument is returned either way.
     */
    public String setCaption(String data, int index)
    {
        if ((data != null) && (captionData != null) && (index >= 0) && (index < captionData.length))
        {
            captionData[index] = data;
        }
        
        return data;
    }


    public void setSortData(String[] data)
    {
        this.sortData = data;
        
        if (this.sortData	 == null)
        {
            this.sortData = new String[0];
        }
        
        // null check
        for (int i = 0; i < sortData.length; i++)
        {
            if (sortData[i] == null)
            {
                sortData[i] = "";
            }    
        }
    }


    public String setSort(String data, int index)
    {
        if ((data != null) && (sortData != null) && (index >= 0) && (index < sortData.length))
        {
            sortData[index] = data;
        }
        
        return data;
    }

    
    public String[] getCaptionData()
    {
        return captionData;
    }


    public String[] getSortData()
    {
        return sortData;
    }


    /**
     * Built by passing each sort value through TrinityConnector.convertSortValue, appending the
     * results in order, and caching the string. An empty cached key is rebuilt on every call, but
     * later setSort or setSortData calls do not refresh a non-empty one.
     */
    public String getSortString()
    {
        if ((sortStr == null) || (sortStr.length() == 0))
        {
            StringBuffer buf = new StringBuffer();

            for (int i = 0; sortData != null && i < sortData.length; i++)
            {
                buf.append(TrinityConnector.convertSortValue(sortData[i]));
            }

            sortStr = buf.toString();
        }

        return sortStr;
    }


    public List getThumbnailFiles()
    {
        return getMediaFiles();
    }


    public List getMediaFiles()
    {
        return mediaFiles;
    }
    
    
    public void setMediaFiles(List mediaFiles)
    {
    	this.mediaFiles = mediaFiles;
    }
    
    
    public boolean equals(Object additionalKey)
    {
        if (additionalKey instanceof EntityKey)
        {
            return EntityKeyComparer.keysAgree(this, (EntityKey)additionalKey);
        }

        return super.equals(additionalKey);
    }


    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("[ETID: ").append(getEntityTypeID());
        buf.append(", EID: ").append(getEntityID()).append("]");

        return buf.toString();
    }


    /**
     * Casts the argument to EntitySearchResult and compares the sort keys without regard to case,
     * so sorting a list orders results by their sort fields.
     */
    public int compareTo(Object obj)
    {
        EntitySearchResult esr = (EntitySearchResult)obj;

        return this.getSortString().compareToIgnoreCase(esr.getSortString());
    }


    public int getEntityTypeID()
    {
        return this.entityTypeID;
    }


    public long getEntityID()
    {
        return this.entityID;
    }
    
    
	public String getEntityKeyString()
	{
		return EntityKeyWrapper.getEntityKeyString(this);
	}

    
    public String getInstitutionID()
    {
    	return institutionID;
    }
    
    
    public String getCollectionID()
    {
    	return collectionID;
    }
    
    
    public String getVCID()
    {
    	return vcID;
    }
    
    
    public String toKeyString()
    {
    	return CollectionKeyWrapper.toKeyString(this);
    }

    
    /**
     * Copies the three collection identifiers that toKeyString uses; a null key leaves them
     * unchanged.
     */
    public void setCollectionKey(CollectionKey collectionKey)
    {
    	if (collectionKey != null)
    	{
    		institutionID = collectionKey.getInstitutionID();
    		collectionID = collectionKey.getCollectionID();
    		vcID = collectionKey.getVCID();	
    	}
    }
}
