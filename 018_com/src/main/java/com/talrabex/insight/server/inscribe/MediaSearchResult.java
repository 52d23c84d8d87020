/*
 * Pairs one media file with the entity search results that refer to it, for serializable search
 * output. Callers first register entity keys with addEntityKey, then pass a full result list to
 * addEntitySearchResults, which keeps only the entries matching those keys. Equality and toString
 * go by the media ID.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class MediaSearchResult
    implements Serializable
{
    static final long serialVersionUID = 6284839487803086432L;

    public static void debugOut(String s)
    {
        debugOut(s, Debug.HIGH);
    }

    public static void debugOut(String s, int l)
    {
        Debug.debugOut((new StringBuilder()).append("MediaSearchResult: ").append(s).toString(), l);
    }

    protected ImageFile mediaFile;
    protected List entitySearchResults;
    /**
     * Transient, so after deserialization this is null and addEntitySearchResults adds nothing.
     */
    protected transient List entityKeys;

    public MediaSearchResult(ImageFile iFile)
    {
        entitySearchResults = new Vector(0);
        entityKeys = new Vector(0);
        mediaFile = iFile;
    }

    /**
     * For each stored key in order, indexOf finds the first matching entry in esResults. A null
     * list or null key list adds nothing.
     */
    public void addEntitySearchResults(List esResults)
    {
        for(int i = 0; esResults != null && entityKeys != null && i < entityKeys.size(); i++)
        {
            int index = esResults.indexOf(entityKeys.get(i));
            if(index > -1)
                addEntitySearchResult((EntitySearchResult)esResults.get(index));
        }

    }

    /**
     * Adds only non-null results not already held (by equals). Returns the argument either way,
     * null included.
     */
    public EntitySearchResult addEntitySearchResult(EntitySearchResult esr)
    {
        if(esr != null && !entitySearchResults.contains(esr))
            entitySearchResults.add(esr);
        return esr;
    }

    public EntityKey addEntityKey(EntityKey key)
    {
        if(key != null && !entityKeys.contains(key))
            entityKeys.add(key);
        return key;
    }

    /**
     * Applies the key to every held result. A null key is ignored.
     */
    public void setCollectionKey(CollectionKey colKey)
    {
        if(colKey != null)
        {
            for(int i = 0; entitySearchResults != null && i < entitySearchResults.size(); i++)
                ((EntitySearchResult)entitySearchResults.get(i)).setCollectionKey(colKey);

        }
    }

    public long getMediaID()
    {
        return mediaFile.imageID;
    }

    public ImageFile getMediaFile()
    {
        return mediaFile;
    }

    public List getEntitySearchResults()
    {
        return entitySearchResults;
    }

    /**
     * Equal when media IDs match, so two results for different ImageFile objects that both have
     * imageID 42 are equal.
     */
    public boolean equals(Object obj)
    {
        if(obj instanceof MediaSearchResult)
            return getMediaID() == ((MediaSearchResult)obj).getMediaID();
        else
            return super.equals(obj);
    }

    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        buff.append((new StringBuilder()).append("[MID: ").append(getMediaID()).append("]").toString());
        return buff.toString();
    }
}
