/*
 * Stores CopyForwardList objects and finds them by entity type id in insertion order. getList can
 * skip lists already marked used and can mark the one it returns, while markAllUnUsed resets both
 * list and entry flags so lists can be handed out again.
 */
package com.talrabex.insight.client.pcm.editor;

import java.util.Vector;

public class CopyForwardListContainer extends Vector
{
    public CopyForwardListContainer()
    {
    }

    public CopyForwardList getList(int type)
    {
        return getList(type, false, false);
    }

    /**
     * Returns the first list matching the type, or null; with both flags true, repeated calls hand
     * out successive lists of that type.
     */
    public CopyForwardList getList(int type, boolean getUnusedOnly, boolean consume)
    {
        if(size() > 0)
        {
            for(int i = 0; i < size(); i++)
            {
                CopyForwardList cfl = (CopyForwardList)get(i);

                if(cfl.getEntityTypeID() == type && (!getUnusedOnly || !cfl.getUsed()))
                {
                	if(consume)
						cfl.setUsed(true);

                    return cfl;
                }
            }
        }

        return null;
    }

    public void markAllUnUsed()
    {
        if(size() > 0)
        {
            for(int i = 0; i < size(); i++)
            {
                CopyForwardList cfl = (CopyForwardList)get(i);
				cfl.markAllUnUsed();

                cfl.setUsed(false);
            }
        }
    }
}
