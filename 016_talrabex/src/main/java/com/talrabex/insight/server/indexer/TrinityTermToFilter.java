package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class represents a single term that is being registered in a
 * Filter Set, along with the IDs of terms that duplicate it.
 *
 * -----------------------------------------------------------------------
 */
public class TrinityTermToFilter implements Serializable
{
	/**
      * 	Used when serializing instances of this class across the session.  This prevents
      *	deserialization failures when classes change.
      *
      * @see java.io.Serializable
      */
     static final long serialVersionUID = 8160883676249647397L;
     
    /**
     * Generic name for reporting debug information - it has the
     * class name appended to the beginning.
     *
     * @param msg the message to be printed
     */
    public static void debugOut(String msg)
    {
        // Level 3 is the default debug level for this class.
        debugOut(msg, 3);
    }

    /**
     * Generic name for reporting debug information - it has the
     * class name appended to the beginning.
     *
     * @param msg   the message to be printed
     * @param level the Debug level
     */
    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("TrinityTermToFilter: "+ msg, level);
    } // end of debugOut()

    /**
     * The ID and the term are fixed at construction; only the duplicate list changes afterwards.
     */
    protected final int termID;
    protected final String term;
    protected Vector dupeIDs; //wraps a list of term IDs that were duplicates of this one


    /**
     * Constructor for a new term entry for the Trinity filtering.
     *
     * @param termID   ID number for the term
     * @param term     String containing the actual word entered
     */
    public TrinityTermToFilter(int termID, String term)
    {
        // Starts with room for one ID, since most terms have no duplicates or only one.
        dupeIDs = new Vector(1); // initial size of 1, so most TrinityTermToFilter objects should be size 1

        this.termID = termID;
        this.term = term;
    } // end constructor

    /**
    * Returns the termID of this Term
    **/
    public int getTermID()
    {
    	return(termID);
    } // end getTermID()

    /**
    * Returns a string representation of this Term
    **/
    public String getTerm()
    {
    	return(term);
    } // end getTerm()

    /**
    * Returns all the duplicate term IDs that this term may still represent
    **/
    public Iterator getDupeTermIDs()
    {
      // The iterator walks the live vector, so an addDupeTermID call during iteration can make the
      // next call fail with a concurrent modification error.
      return(dupeIDs.iterator());
    } // end getDupeTermIDs()

    /**
    * Returns the total count of duplicate term IDs
    **/
    public int getDupeTermIDCount()
    {
      return(dupeIDs.size());
    } // end getDupeTermIDCount()

    /**
    * Adds a duplicate term ID if one was not already present
    **/
    public void addDupeTermID(int dupeTermID)
    {
      Integer newTermID = new Integer(dupeTermID);
      // Integer equality is by value, so adding the same ID twice leaves a single entry; the check
      // is a linear scan of the vector.
      if(!dupeIDs.contains(newTermID)) dupeIDs.add(newTermID);
    } // end addDupeTermID()

} // end class TrinityTermToFilter

// END OF FILE - TrinityTermToFilter.java
