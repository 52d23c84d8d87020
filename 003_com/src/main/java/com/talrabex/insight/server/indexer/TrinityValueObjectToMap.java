/*
 * Holds one reference from an indexed value to an object: its object ID, a preferred flag and a
 * grouping string, each changeable through setters. TrinityValueToIndex keeps these in its
 * reference list and matches them on object ID plus grouping.
 */
package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;

public class TrinityValueObjectToMap implements Serializable{

	static final long serialVersionUID = -801648695402502165L;

	protected long objectID;
	protected boolean preferred;
	protected String grouping;

	/**
	 * Logs at debug level 3 unless a level is given.
	 */
	public static void debugOut(String s){ debugOut(s, 3); }

	public static void debugOut(String s, int debugLevel){
		Debug.debugOut("TrinityValueObjectToMap: " + s, debugLevel);
	}

	public TrinityValueObjectToMap(long objectID, boolean preferred, String grouping){
	
		this.objectID 	 = objectID;
		this.preferred 	 = preferred;
		this.grouping	 = grouping;
	}

	public void setObjectID(long objectID){ this.objectID = objectID; }

	public void setPreferred(boolean preferred){ this.preferred = preferred; }

	public void setGrouping(String grouping){ this.grouping = grouping; }
	
	public long getObjectID(){ return objectID; }

	public boolean isPreferred(){ return preferred; }

	public String getGrouping(){ return grouping; }

}
