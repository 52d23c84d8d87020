/*
 * Carries one string value with fixed removal and enabled flags, and collects the objects it
 * refers to as TrinityValueObjectToMap entries. addObjectID appends a reference unless its
 * grouping is null or the same object ID and grouping pair is already present. getObjectIDCount
 * and getReferenceCount therefore both give the number of distinct pairs. isPreferred reads the
 * flag of the first entry for an object ID.
 */
package com.talrabex.insight.server.indexer;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class TrinityValueToIndex implements Serializable{

	static final long serialVersionUID = -4838399605283274054L;

	public final String value;
	public final boolean removal;
	public final boolean enabled;
	
	/**
	 * Raw Vector of TrinityValueObjectToMap entries, in the order they were added.
	 */
	protected Vector objectIDs = new Vector(1);

	public TrinityValueToIndex(String value, boolean removal, boolean enabled){
		this.value = value;
		this.removal = removal;
		this.enabled = enabled;
	}

	public String getValue(){ return value; }
	
	public boolean isEnabled(){ return enabled; }
	
	public Iterator getObjectIDs(){ return objectIDs.iterator(); }
	
	public int getObjectIDCount(){ return getReferenceCount(); }
	
	public void addObjectID(long objectID, boolean preferred, String grouping){
		if (grouping != null) {						// only consider and add a reference if it has a grouping
		
			boolean found = false;
			for (int i=0; i<objectIDs.size(); i++){
				TrinityValueObjectToMap mappedObject = (TrinityValueObjectToMap)objectIDs.elementAt(i);
				// The match needs both parts, so (7,"a") and (7,"b") become two entries; a
				// repeated pair keeps the first entry's preferred flag.
				if(mappedObject.getObjectID() == objectID && mappedObject.getGrouping().equals(grouping)){	
					found = true;
					break;	
				} 
			}
			
			if (!found) objectIDs.addElement(new TrinityValueObjectToMap(objectID, preferred, grouping));
		}
	}
	
	public boolean isPreferred(long objectID){
			TrinityValueObjectToMap mappedObject = null;	
			for (int i=0; i<objectIDs.size(); i++){
				// Grouping is ignored here: after (7,"a",true) then (7,"b",false) the result is
				// true. An unknown ID gives false.
				if(((TrinityValueObjectToMap)objectIDs.elementAt(i)).getObjectID() == objectID){
					mappedObject = (TrinityValueObjectToMap)objectIDs.elementAt(i);
					break;	
				}
			}
			if (mappedObject != null) return mappedObject.isPreferred();
			return false;
	}

	public int getReferenceCount(){ return objectIDs.size(); }
}
