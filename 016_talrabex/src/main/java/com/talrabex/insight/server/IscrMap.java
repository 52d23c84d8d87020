/*
 * Indexes InsightSmartClientResults by object ID, where each key is the ID's decimal string and
 * each value a Vector of results for that object. Two results count as duplicates when object ID,
 * image ID and the multiview and multipage flags all match. A lookup can fall back to a copy of a
 * same-image entry with adjusted flags.
 */
package com.talrabex.insight.server;

import java.util.Hashtable;
import java.util.Vector;

public class IscrMap extends Hashtable{

	public static void debugOut(String message)
	{
		debugOut(message, 3);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("IscrMap: " + message, level);
	}

	/**
	 * Static, so it can check any Hashtable laid out the same way; a null map or result reports
	 * false.
	 */
	public static boolean doesIscrExist(Hashtable iscrMap, InsightSmartClientResults iscrIn)
	{
		if(iscrIn == null || iscrMap == null) return false;

		long objectID = iscrIn.getObjectID();
		long imageID = iscrIn.getImageID();
		boolean isMultiview = iscrIn.isMultiview();
		boolean isMultipage = iscrIn.isMultipage();

		Vector iscrList = (Vector)iscrMap.get(objectID + "");

		if(iscrList != null && iscrList.size() > 0) {

			for(int i=0;i < iscrList.size();i++){

				InsightSmartClientResults iscr = (InsightSmartClientResults)iscrList.elementAt(i);

				if(objectID  == iscr.getObjectID() &&
					imageID == iscr.getImageID() &&
					isMultiview == iscr.isMultiview() &&
					isMultipage == iscr.isMultipage()){

					return true;
				}
			}

		}

		return false;

	}

	public IscrMap(int initialCapacity)
	{
		super(initialCapacity);
	}

	public boolean doesIscrExist(InsightSmartClientResults iscrIn){

		return doesIscrExist(this, iscrIn);
	}

	/**
	 * The duplicate check and the insert run under the same lock, so two equal results added
	 * concurrently yield one entry; null or a duplicate returns false.
	 */
	public synchronized boolean addIscr(InsightSmartClientResults iscr)
	{
		if(iscr == null || doesIscrExist(iscr)) return false;

		Vector iscrList = getIscrs(iscr.objectID);

		if(iscrList == null) {

			iscrList = new Vector(1);
			put(iscr.objectID + "", iscrList);
		}

		iscrList.addElement(iscr);

		return true;
	}

	/**
	 * Empties the object's list but keeps the empty Vector under its key, so later adds reuse it.
	 */
	public void removeIscrs(long objectID)
	{
		Vector iscrList = (Vector)get(objectID + "");

		if(iscrList != null) iscrList.clear();
	}

	// removes every entry in the object's list that equals the given key
	public void removeIscr(ObjectKeyWrapper oKey)
	{
		if(oKey == null) return;
		int index = -1;

		Vector iscrList = getIscrs(oKey.getObjectID());

		if(iscrList != null && iscrList.size() > 0) {
			// Vector.indexOf compares with oKey.equals, so ObjectKeyWrapper's equals decides which
			// results match.
			index = iscrList.indexOf(oKey);

			while(index > -1){

				iscrList.removeElementAt(index);
				index = iscrList.indexOf(oKey);
			}
		}
	}

	/**
	 * Returns the first entry matching all four attributes, unchanged. Failing that, if some entry
	 * matches the object and image IDs, the last one scanned is copied with the requested flags
	 * and absoluteIndex, which is applied only to such a copy. Returns null when no entry matches
	 * the IDs.
	 */
	public InsightSmartClientResults getIscr(long objectID, long imageID, boolean needMultiview, boolean needMultipage, int absoluteIndex){

		Vector iscrList = getIscrs(objectID);

		if(iscrList == null) return null;

		InsightSmartClientResults prevIscr = null, iscrFound = null, iscr = null;

		for(int i = 0; i < iscrList.size(); i++) {

			try {

				iscr = (InsightSmartClientResults)iscrList.elementAt(i);

				if(iscr != null){

					if(iscr.getObjectID() == objectID && iscr.getImageID() == imageID) {

						prevIscr = iscr;

						if(iscr.isMultiview() == needMultiview && iscr.isMultipage() == needMultipage){

							iscrFound = iscr;

							break;
						}
					}
				}
			} catch (Exception e) {}
		}

		if(iscrFound == null && prevIscr != null){

			//not found, but we have one that works. We will just need to customize the Multiview and Multipage flags.
			iscrFound = new InsightSmartClientResults(prevIscr);
			iscrFound.hasMviSeries = needMultiview;
			iscrFound.hasMpdSeries = needMultipage;
			iscrFound.absoluteOrder = absoluteIndex;
		}

		return iscrFound;
	}

	public Vector getIscrs(long objectID)
	{
		return getIscrs(objectID + "");
	}

	public Vector getIscrs(String orderID)
	{
		if(orderID != null)
			return (Vector)get(orderID);

		return null;
	}
}
