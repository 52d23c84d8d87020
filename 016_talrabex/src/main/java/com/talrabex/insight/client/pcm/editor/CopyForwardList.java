/*
 * Holds entries for one entity type id and keeps a parallel vector of per-entry used flags. The
 * add(Object) and remove(int) overrides keep that flag vector in step with the entries, and a
 * separate list-level used flag is set and cleared by CopyForwardListContainer.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.server.Debug;

import java.util.Vector;

public class CopyForwardList extends Vector
{
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int priority)
    {
        Debug.debugOut("CopyForwardList: " + msg, priority);
    }

    protected int entityTypeID;
	protected boolean used = false;
	protected Vector usedPanels = new Vector();

    public CopyForwardList(int type)
    {
        entityTypeID = type;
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
     * An index at or past the end of the flags is ignored.
     */
    public void setPanelUsed(int index, boolean used)
    {
		if(index<usedPanels.size())
		  usedPanels.set(index, new Boolean(used));
    }

    public boolean add(Object object)
    {
		usedPanels.add(new Boolean(false));
		return super.add(object);
    }

    /**
     * Throws for an index with no flag, as Vector.get does.
     */
    public boolean isPanelUsed(int index)
    {
		return ((Boolean)usedPanels.get(index)).booleanValue();
    }

    /**
     * The flag is removed at the same index so later flags stay aligned with their entries.
     */
    public Object remove(int index)
    {
    	usedPanels.remove(index);
    	return super.remove(index);
    }

	public void markAllUnUsed()
	{
		if(usedPanels.size()>0)
		{
		  for(int i=0;i<usedPanels.size();i++)
		  {
			  usedPanels.set(i,new Boolean(false));
		  }
		}
	}
}
