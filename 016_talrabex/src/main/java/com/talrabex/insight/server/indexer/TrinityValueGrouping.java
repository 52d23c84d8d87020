package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;

/**
 * Holds a value and its grouping association.
 *
 * -----------------------------------------------------------------------
 */
public class TrinityValueGrouping implements Serializable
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
        // The class name is added in front so that the output can be traced to this class.
        Debug.debugOut("TrinityValueGrouping: "+ msg, level);
    } // end of debugOut()

    /**
     * Both fields are mutable and may be null; nothing here checks them.
     */
    protected String value;
    protected String grouping;
	
	/**
    * 	Used when serializing instances of this class across the session.  This prevents
    *	deserialization failures when classes change.
    *
    * @see java.io.Serializable
    */
	static final long serialVersionUID = 7838353165765452448L;
    
	/**
    * Constructs a object to hold information about a Value and it's grouping association
    **/
    public TrinityValueGrouping(String value, String grouping)
    {
      this.value = value;
      this.grouping = grouping;
    } // end constructor

	/**
    * Sets the value of this Object
    **/
    public void setValue(String value)
    {
      this.value = value;
    } // end setValue()

	/**
    * Sets the grouping for this Value inside it's Object
    **/
    public void setGrouping(String grouping)
    {
      this.grouping = grouping;
    } // end setGrouping()

	/**
    * Returns the value stored here
    **/
    public String getValue()
    {
      return(value);
    } // end getValue()

	/**
    * Returns the grouping for this value
    **/
    public String getGrouping()
    {
    	return(this.grouping);
    } // end getGrouping()

    public String toString()
    {
    	// Prints only the value, so two objects with the same value but different groupings look
    	// the same in logs.
    	return(getValue());
    } // end toString()

} // end class TrinityValueGrouping

// END OF FILE
