package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;

/**
 * Holds the object, preference and grouping that a value maps to.
 *
 * -----------------------------------------------------------------------
 */
public class TrinityValueObjectToMap implements Serializable
{

    /**
     * Generic name for reporting debug information - it has the
     * class name appended to the beginning.
     *
     * @param msg the message to be printed
     */
    public static void debugOut(String msg)
    {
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
        Debug.debugOut("TrinityValueObjectToMap: "+ msg, level);
    } // end of debugOut()

    /**
     * All three fields can be changed after construction through the setters; the object does not
     * check that the object ID refers to an existing object.
     */
    protected long objectID;
    /**
     * The preferred flag describes the term in relation to this one object, not the term as a
     * whole.
     */
    protected boolean preferred;
    protected String grouping;
	
	/**
    * 	Used when serializing instances of this class across the session.  This prevents
    *	deserialization failures when classes change.
    *
    * @see java.io.Serializable
    */
	static final long serialVersionUID = -801648695402502165L;
    
    
	/**
    * Creates a new TrinityValueObjectToMap class
    *
    * @param objectID    The ObjectID of the correct object to link to
    * @param preferred   If the term this Value refers to is preferred in regards to the object
    * @param grouping    The grouping that this Value refers to inside of the object
    */
    public TrinityValueObjectToMap(long objectID, boolean preferred, String grouping)
    {
      // The constructor stores the grouping as given, and it may be null.
      this.objectID = objectID;
      this.preferred = preferred;
      this.grouping = grouping;
    } // end constructor

	/**
    * Sets the objectID that this value maps to inside it's Object
    **/
    public void setObjectID(long objectID)
    {
      this.objectID = objectID;
    } // end setObjectID()

	/**
    * Sets if the term that this value refers to is preferred inside the Object
    **/
    public void setPreferred(boolean preferred)
    {
      this.preferred = preferred;
    } // end setPreferred

	/**
    * Sets the grouping for this Value inside it's Object
    **/
    public void setGrouping(String grouping)
    {
      this.grouping = grouping;
    } // end setGrouping()

	/**
    * Returns the objectID that this value maps to
    **/
    public long getObjectID()
    {
      return(objectID);
    } // end getObjectID()

	/**
    * Returns if the value this term of this Value is preferred in the associated Object
    **/
    public boolean isPreferred()
    {
      return(preferred);
    } // end isPreferred()

	/**
    * Returns the grouping that this Value refers to
    **/
    public String getGrouping()
    {
    	return(this.grouping);
    } // end getGrouping()

} // end class TrinityValueObjectToMap

// END OF FILE
