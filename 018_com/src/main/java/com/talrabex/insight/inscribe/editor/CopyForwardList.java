/*
 * Holds the items copied forward for one entity type. It keeps a parallel vector of Boolean flags,
 * one for each item at the same index, and a list-level used flag that CopyForwardListContainer
 * reads and sets when it hands lists out.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.server.Debug;

import java.util.Vector;

public class CopyForwardList extends Vector
{
    protected int entityTypeID;
    protected Vector usedPanels; // a vector of booleans indicating whether or not the corresponding panel in the vector containing this has been copied from already

    public CopyForwardList(int entityTypeID)
    {
        this.used = false;
        this.usedPanels = new Vector();
        this.entityTypeID = entityTypeID;
    }

    public int getEntityTypeID()
    {
        return entityTypeID;
    }

    protected boolean used;

    public boolean getUsed()
    {
        return used;
    }

    public void setUsed(boolean b)
    {
        used = b;
    }

    /**
     * An index at or beyond the flag count is ignored silently, unlike in isPanelUsed, where
     * Vector.get throws for such an index.
     */
    public void setPanelUsed(int index, boolean b)
    {
        if(index < usedPanels.size())
        {
            usedPanels.set(index, new Boolean(b));
        }
    }

    /**
     * Appending a false flag alongside the item keeps flag i matched to item i, so a newly added
     * panel always starts out as not yet copied from.
     */
    public boolean add(Object value)
    {
        usedPanels.add(new Boolean(false));
        return super.add(value);
    }

    public boolean isPanelUsed(int index)
    {
        return ((Boolean)usedPanels.get(index)).booleanValue();
    }

    /**
     * Removing the flag at the same index shifts the later items and their flags down together,
     * which keeps the two vectors aligned.
     */
    public Object remove(int index)
    {
        usedPanels.remove(index);
        return super.remove(index);
    }

    /**
     * Only the per-item flags are reset here; the list-level used flag must be cleared separately,
     * as CopyForwardListContainer.markAllUnUsed does.
     */
    public void markAllUnUsed()
    {
        if(usedPanels.size() > 0)
        {
            for(int i = 0; i < usedPanels.size(); i++)
            {
                usedPanels.set(i, new Boolean(false));
            }
        }
    }

    public static void debugOut(String text)
    {
        debugOut(text, Debug.MEDIUM);
    }

    public static void debugOut(String text, int debugLevel)
    {
        String debugText = "CopyForwardList: " + text;
        Debug.debugOut(debugText, debugLevel);
    }
}
