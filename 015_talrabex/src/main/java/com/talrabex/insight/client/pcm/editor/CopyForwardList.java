/*
 * Holds a list of panels for one entity type ID, together with a used flag per element and one
 * flag for the whole list. The per-element flags stay aligned by index only because add(Object)
 * appends a false flag and remove(int) drops the flag at the same index.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.server.Debug;

import java.util.Vector;

/**
 * Holds a list of panels and their fields for copy forwarding
 *
 */

public class CopyForwardList extends Vector {
    
    protected int entityTypeID;


    
    public static void debugOut(String str)
    {
        debugOut(str, 2);
    }
    
    public static void debugOut(String str, int level)
    {
        Debug.debugOut("CopyForwardList: " + str, level);
    }

    /**
     * true if this list has been marked as used
     */
    protected boolean used = false;

    /**
     * true if the panel is used, else false
     */
    protected Vector usedPanels = new Vector();


    public CopyForwardList(int entityTypeID)
    {
        this.entityTypeID = entityTypeID;
    }

    public int getEntityTypeID()
    {
        return entityTypeID;
    }


    public boolean getUsed()
    {
        return used;
    }

    public void setUsed(boolean used)
    {
        this.used = used;
    }

    /**
     * Indices at or past the end of the flag list are ignored.
     */
    public void setPanelUsed(int index, boolean used)
    {
        if(index < usedPanels.size())
        {
            usedPanels.set(index, new Boolean(used));
        }
    }

    /**
     * The flag is appended before the element, so the new element's index matches its false flag.
     */
    public boolean add(Object obj)
    {
        usedPanels.add(new Boolean(false));
        return super.add(obj);
    }
    
    /**
     * Reads the flag at the element's index and fails for an index outside the list.
     */
    public boolean isPanelUsed(int index)
    {
        return ((Boolean)usedPanels.get(index)).booleanValue();
    }
    
    /**
     * Removing the flag at the same index keeps the later flags lined up with their shifted
     * elements.
     */
    public Object remove(int index)
    {
        usedPanels.remove(index);
        return super.remove(index);
    }
    
    /**
     * Resets only the per-element flags, and the list-wide used flag keeps its value.
     */
    public void markAllUnUsed()
    {
        if(usedPanels.size() > 0) {
            for(int i = 0; i < usedPanels.size(); i++)
            {
                usedPanels.set(i, new Boolean(false));
            }
        }
    }
    
}
