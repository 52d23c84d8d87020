/*
 * Holds one string value to be indexed, its removal and enabled flags, and a list of
 * TrinityValueObjectToMap entries for the objects that reference it. addObjectID fills that list,
 * skipping duplicates. isPreferred and the count methods only read the list.
 */
package com.talrabex.insight.server.indexer;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class TrinityValueToIndex
	implements Serializable
{
	static final long serialVersionUID = -4838399605283274054L;
	
	public final boolean removal;
	public final boolean enabled;
	public final String value;
	
	protected Vector objectIDs = new Vector(1);
	
	
	public TrinityValueToIndex(String value, boolean removal, boolean enabled)
	{
		this.value = value;
		this.removal = removal;
		this.enabled = enabled;
	}
	
	
	public String getValue()
	{
		return value;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	

	public Iterator getObjectIDs()
	{
		return objectIDs.iterator();
	}
	
	
	/**
	 * Counts list entries, not distinct object IDs. One object mapped under two groupings counts
	 * twice.
	 */
	public int getObjectIDCount()
	{
		return getReferenceCount();
	}
	
	
	public void addObjectID(long objectID, boolean isPreferred, String grouping)
	{
		// A null grouping adds nothing. Duplicates are matched on both object ID and grouping, so
		// the same ID under groupings "a" and "b" yields two entries.
		if (grouping != null)
		{
			boolean found = false;
			
			for (int i = 0; i < objectIDs.size(); ++i)
			{
				TrinityValueObjectToMap vo = (TrinityValueObjectToMap)objectIDs.elementAt(i);
				
				if (vo.getObjectID() == objectID &&
					vo.getGrouping().equals(grouping))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				objectIDs.addElement(new TrinityValueObjectToMap(objectID, isPreferred, grouping));
			}
		}
	}
	
	
	/** 
	 * @return		true if the the given objectID has a PREFERRED 
	 * 				mapping to this value, false otherwise.
	 */
	public boolean isPreferred(long objectID)
	{
		TrinityValueObjectToMap vo = null;
		
		// Every entry for the object is consulted, so a preferred mapping under any grouping
		// makes the answer true.
		for (int i = 0; i < objectIDs.size(); ++i)
		{
			if (((TrinityValueObjectToMap)objectIDs.elementAt(i)).getObjectID() == objectID &&
				((TrinityValueObjectToMap)objectIDs.elementAt(i)).isPreferred())
			{
				vo = (TrinityValueObjectToMap)objectIDs.elementAt(i);
				break;
			}
		}
		
		// vo is only ever set to a preferred entry, so reaching it means true.
		if (vo != null)
		{
			return vo.isPreferred();
		}
		
		return false;
	}
	
	
	public int getReferenceCount()
	{
	    return objectIDs.size();
	}

} // end class TrinityValueToIndex
