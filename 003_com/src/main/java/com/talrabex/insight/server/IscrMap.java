/*
 * Keeps InsightSmartClientResults grouped under a string key made from their object ID (42 becomes
 * "42"), each key holding a Vector of results. addIscr stores a result only if doesIscrExist finds
 * no entry with the same object ID, image ID, multiview and multipage flags. getIscr looks up by
 * the same four values and can fall back to a partial match. Removals empty a Vector or drop
 * elements but leave its key in the table.
 */
package com.talrabex.insight.server;

import java.util.Hashtable;
import java.util.Vector;

/**
 *	A Hashtable that maps object IDs to vectors of InsightSmartClientResults,
 *	matching results by object ID, image ID, multiview and multipage flags.
 */

public class IscrMap extends Hashtable
{
	public static void debugOut (String whatToSay)
	{
		debugOut (whatToSay, 3);

	} // end debugOut() method

	public static void debugOut (String whatToSay, int level)
	{
		Debug.debugOut ("IscrMap: " + whatToSay, level);

	} // end debugOut() method

	/**
	 * Scans only the Vector under the result's own object ID; a null map, null result, missing key
	 * or empty Vector all give false.
	 */
	public static boolean doesIscrExist (Hashtable mapping, InsightSmartClientResults iscr)
	{
		if (iscr != null && mapping != null) {

			long objectID = iscr.getObjectID ();
			long imageID = iscr.getImageID ();
			boolean hasMvi = iscr.isMultiview ();
			boolean hasMpd = iscr.isMultipage ();
			Vector iscrVector = (Vector) mapping.get (objectID + "");
			
			if (iscrVector != null && iscrVector.size () > 0) {
				for (int i = 0; i < iscrVector.size (); i ++) {
					InsightSmartClientResults vectorIscr = (InsightSmartClientResults) iscrVector.elementAt (i);
					if (objectID == vectorIscr.getObjectID () && imageID == vectorIscr.getImageID () &&
							hasMvi == vectorIscr.isMultiview () && hasMpd == vectorIscr.isMultipage ()) 
					{
						return true;
					}
				}
			}
		}
		return false;

	} // end doesIscrExist() method

	public IscrMap (int initialCapacity) 
	{
		super (initialCapacity);

	} // end constructor

	public boolean doesIscrExist (InsightSmartClientResults iscr)
	{
		return doesIscrExist (this, iscr);

	} // end doesIscrExist() method

	/**
	 * Synchronized so the duplicate check and the insert run as one step on this table's lock.
	 */
	public synchronized boolean addIscr (InsightSmartClientResults iscr)
	{
		if (iscr != null && !doesIscrExist (iscr)) {

			// A Vector left empty by removeIscrs is reused here, since its key is never removed.
			Vector iscrs = getIscrs (iscr.objectID);

			if (iscrs == null) {
				iscrs = new Vector (1);
				put (iscr.objectID + "", iscrs);
			}

			iscrs.addElement (iscr);
			return true;
		}
		return false;

	} // end addIscr() method

	public void removeIscrs (long objectID)
	{
		Vector iscrs = (Vector) get (objectID + "");

		if (iscrs != null) {	
			// Only the contents go; later lookups see an empty Vector rather than null.
			iscrs.clear ();
		}

	} // end removeIscrs() method

	public void removeIscr (ObjectKeyWrapper key)
	{
		if (key != null) {

			Vector iscrs = getIscrs (key.getObjectID ());

			if (iscrs != null && iscrs.size () > 0) {
				// Looping until indexOf returns -1 removes every element it matches against the
				// key, not just the first.
				int index = iscrs.indexOf (key);

				while (index > -1) {
					iscrs.removeElementAt (index);
					index = iscrs.indexOf (key);
				}
			}
		}

	} // end removeIscr() method

	/**
	 * Returns the first element matching all four values, or null if the object ID has no entry or
	 * no element shares both IDs.
	 */
	public InsightSmartClientResults getIscr (long objectID, long mediaID, 
			boolean hasMvi, boolean hasMpd, int absoluteOrder)
	{
		Vector iscrs = getIscrs (objectID);

		if (iscrs != null) {
			InsightSmartClientResults toReturn = null;
			InsightSmartClientResults almostMatch = null;

			for (int i = 0; i < iscrs.size (); i ++) {
				try {
					InsightSmartClientResults iscr = (InsightSmartClientResults) iscrs.elementAt (i);

					if (iscr != null &&
							iscr.getObjectID () == objectID &&
							iscr.getImageID () == mediaID) 
					{
						// Overwritten on each ID match, so the fallback uses the last one seen
						// before any full match.
						almostMatch = iscr;	// mediaID and objectID match	
						if (iscr.isMultiview () == hasMvi &&
								iscr.isMultipage () == hasMpd) 
						{
							toReturn = iscr;	// mviSeries and mpdSeries match
							break;
						}
					}
				} catch (Exception e) {
				}
			}
			// Example: stored image 7 with multiview false, asked for image 7 with multiview true,
			// gives a new copy with the flags set to true and the given order; the stored entry is
			// not changed.
			if (toReturn == null && almostMatch != null) {
				// copy of the partial match with the requested flags and order
				toReturn = new InsightSmartClientResults (almostMatch);
				toReturn.hasMviSeries = hasMvi;
				toReturn.hasMpdSeries = hasMpd;
				toReturn.absoluteOrder = absoluteOrder;
			}
			return toReturn;
		}
		return null;

	} // end getIscr() method

	public Vector getIscrs (long objectID)
	{
		return getIscrs (objectID + "");

	} // end getIscrs() method

	public Vector getIscrs (String objectIDStr)
	{
		if (objectIDStr != null) {
			return (Vector) get (objectIDStr);
		} else {
			return null;
		}
	
	}

}
