/*
 * Collects CopyForwardList objects, possibly several for the same entity type, and looks them up
 * by entity type ID in insertion order. A lookup can hand out only the lists not yet marked used,
 * so repeated calls yield each list once until markAllUnUsed resets them.
 */
package com.talrabex.insight.inscribe.editor;

import java.util.Vector;

public class CopyForwardListContainer extends Vector
{

    public CopyForwardListContainer()
    {
    }

    public CopyForwardList getList(int entityTypeID)
    {
        return getList(entityTypeID, false, false);
    }

    /**
     * Returns the first list whose type ID matches, and fetchUnusedOnly skips the used ones. For
     * example, with two lists for type 5, calls with (5, true, true) return the first, then the
     * second, then null. An empty container or no match gives null.
     */
    public CopyForwardList getList(int entityTypeID, boolean fetchUnusedOnly, boolean markUsed)
    {
        if(this.size() > 0)
        {
            CopyForwardList list;
            for(int i = 0; i < this.size(); i++)
            {
                list = (CopyForwardList)this.get(i);
                if(list.getEntityTypeID() == entityTypeID)
                {
                    if(fetchUnusedOnly)
                    {
                        if(!list.getUsed())
                        {
                            if(markUsed)
                            {
                                list.setUsed(true);
                            }
                            return list;
                        }
                    }
                    else
                    {
                        if(markUsed)
                        {
                            list.setUsed(true);
                        }
                        return list;
                    }
                }
            }
            // not found anything, return overall null
            return null;
        }
        else
        {
            return null;
        }
    }

    /**
     * Clears both the per-item flags and the list-level flag of every list, so lookups with
     * fetchUnusedOnly can return them again.
     */
    public void markAllUnUsed()
    {
        if(this.size() > 0)
        {
            CopyForwardList list;
            for(int i = 0; i < this.size(); i++)
            {
                list = (CopyForwardList)this.get(i);
                list.markAllUnUsed();
                list.setUsed(false);
            }
        }
    }
}
