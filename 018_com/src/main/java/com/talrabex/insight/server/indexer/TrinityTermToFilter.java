package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A class that contains information about terms that are being filtered.  NOTE: this class is Serializable!
 */
public class TrinityTermToFilter
	implements Serializable
        {
	/**
	 * Fixed serialVersionUID so serialized filter data stays readable while the fields remain
	 * compatible.
	 */
	static final long serialVersionUID = 8160883676249647397L;


	/**
	 * Output a string to debug.
	 *
	 * @param s
	 */
	public static void debugOut(String s)
		{
		debugOut(s, Debug.HIGH);
		}

	/**
	 * Output a string to debug at a specified level.
	 *
	 * @param s
	 * @param level debug level to use
	 */
	public static void debugOut(String s, int level)
		{
		Debug.debugOut("TrinityTermToFilter: " + s, level);
		}

	protected final int termID;
	protected final String term;
	/**
	 * Starts with a capacity of one because most terms have few or no duplicates.
	 */
	protected Vector dupeIDs = new Vector(1);

	/**
	 * Create a TrinityTermToFilter.
	 *
	 * @param termID
	 * @param term
	 */
	public TrinityTermToFilter(int termID, String term)
		{
		this.termID = termID;
		this.term = term;
		}

	/**
	 * Return the term ID.
	 *
	 * @return the id
	 */
	public int getTermID()
		{
		return termID;
		}

	/**
	 * Return the term.
	 *
	 * @return the term
	 */
	public String getTerm()
		{
		return term;
		}

	/**
	 * Return a java.util.Iterator of information held by the object.  These must be numbers represented
	 * as Java Integer objects.
	 *
	 * @return Iterator of ids
	 */
	public Iterator getDupeTermIDs()
		{
		// The iterator is over the live Vector, so adding an ID while iterating will fail the next
		// iterator step.
		return dupeIDs.iterator();
		}

	/**
	 * Return the number of duplicate terms that a single term may have.
	 *
	 * @return the number of additional ids in this object
	 */
	public int getDupeTermIDCount()
		{
		return dupeIDs.size();
		}

	/**
	 * Add a duplicate term id, for determining duplicate terms later.
	 *
	 * @param dupeTermID
	 */
	public void addDupeTermID(int dupeTermID)
		{
		Integer toAdd = new Integer(dupeTermID);
		// Duplicates are ignored, so adding the same ID twice leaves the count unchanged;
		// contains() is a linear scan.
		if (!dupeIDs.contains(toAdd))
			dupeIDs.add(toAdd);
		}
	}
