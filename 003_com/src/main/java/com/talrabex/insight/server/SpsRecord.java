package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This class holds the data for a single sps record.
 */
public class SpsRecord implements Serializable
{
	/**
	 * Keep this value unchanged so previously serialized records stay readable.
	 */
	static final long serialVersionUID = 6789882577390215991L;

	/**
	 * Takes a List of spsRecord objects and breaks it into a Hashtable of spsRecord lists, using spsNumber
	 * as the hash key. This will allow the caller to find all spsRecords for a given sps object, by fetching
	 * the List from the hashtable, given the spsNumber.
	 * @param spsRecords a List of spsRecord objects.
	 * @return a Hashtable of spsRecord lists, keyed by spsNumber.
	 */
	public static Hashtable groupSpsRecordsBySpsNumber(List spsRecords)
	{
		// Keys are spsNumber as decimal strings, e.g. 17 becomes "17", not Integer objects.
		// Records keep their input order within each list. A null list gives an empty table, and a
		// null element throws NullPointerException.
		Hashtable hashTable = new Hashtable();
		List spsList = null;
		SpsRecord nextSps = null;

		for (int i = 0; (spsRecords != null) && (i < spsRecords.size()); i++) {
			nextSps = (SpsRecord) spsRecords.get(i);
			spsList = (List) hashTable.get(nextSps.spsNumber + "");
			if (spsList == null) {
				spsList = new Vector();
			}
			spsList.add(nextSps);
			// Re-putting an existing list only replaces it with itself.
			hashTable.put(nextSps.spsNumber + "", spsList);
		}
		return hashTable;
	}


	public int spsNumber = 0;
	public int resolutionSize = 0;
	public int collectionID = 0;
	public int mediaType = 0;
	public String format = "";
	public String url = "";


	public SpsRecord(int spsNumber, int resolutionSize, int collectionID, int mediaType, String format, String url)
	{
		this.spsNumber = spsNumber;
		this.resolutionSize = resolutionSize;
		this.collectionID = collectionID;
		this.mediaType = mediaType;
		this.format = format;
		this.url = url;
	}


	public String toString()
	{
		return "SpsRecord[SPSNum=" + spsNumber + "; Res=" + resolutionSize + "; mediaType=" + mediaType + "; format="
		+ format + "; URL=" + url;
	}

}
