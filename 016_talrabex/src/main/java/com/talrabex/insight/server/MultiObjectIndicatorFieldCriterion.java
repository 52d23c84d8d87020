package com.talrabex.insight.server;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * For object ID searches
 */
public class MultiObjectIndicatorFieldCriterion extends FieldCriterion
{
	/**
	 * For serialization.
	 */
	static final long serialVersionUID = -6950727262272435056L;

	/**
	 * Sorted list of object ID values
	 */
	protected List objectIDs = new Vector(0);

	/**
	 * Void constructor.
	 */
	public MultiObjectIndicatorFieldCriterion()
	{
		this( 0);
	}

	/**
	 * Sets the boolean operator value and the field criterion type.
	 * @param booleanOperator - either AND or OR
	 */
	public MultiObjectIndicatorFieldCriterion(int booleanOperator)
		{ this.booleanOperator = booleanOperator; fcType = 12; }

	public boolean isEmpty()
		{ return(objectIDs.isEmpty()); }

	public int size()
		{ return(objectIDs.size()); }

	public void clear()
		{ objectIDs.clear(); }

	public Iterator getObjectIDs()
		{ return(objectIDs.iterator()); }

	/**
	 * Adds an object id value to the list.
	 *
	 * @param long objectID to add to the list
	 */
	public void addObjectID(long objectID)
		{ addObjectID(new Long(objectID)); }

	/**
	 * Adds an object id value to the list if it isn't already present.
	 *
	 * @param Long objectID to add to the list
	 */
	public void addObjectID(Long objectID)
	{
		// A negative result encodes the insertion point as -(point)-1, so adding at -(index+1)
		// keeps the list sorted; duplicates are ignored.
		int index = Collections.binarySearch(objectIDs, objectID);

		if (index < 0)
			objectIDs.add(-(index + 1), objectID);
	}

	/**
	 * Searches to see if a particular value is present.
	 *
	 * @param long objectID to search for
	 */
	public boolean containsObjectID(long objectID)
		{ return(containsObjectID(new Long(objectID))); }

	/**
	 * Searches to see if a particular value is present.
	 *
	 * @param Long objectID to seach for
	 */
	public boolean containsObjectID(Long objectID)
	{
		if (objectID != null)
			return(Collections.binarySearch(objectIDs, objectID) >= 0);

		return(false);
	}

	/**
	 * Compares the two objects.
	 * @param otherObject - object to compare this object with.
	 * @return true if the two objects are equal, else false.
	 */
	public boolean equals( Object otherObject)
	{
		if( otherObject == null)
			return(false);

		if( otherObject instanceof MultiObjectIndicatorFieldCriterion)
		{
			MultiObjectIndicatorFieldCriterion otherFieldCriterion = (MultiObjectIndicatorFieldCriterion)otherObject;
			if( this.booleanOperator == otherFieldCriterion.booleanOperator)
			{
				// Both lists hold distinct IDs, so equal sizes plus containment of this object's
				// IDs in the other means the two sets of IDs are the same.
				if( this.objectIDs.size() != otherFieldCriterion.objectIDs.size())
					return(false);

				for( int i = 0; i < this.objectIDs.size(); i ++)
				{
					if( !otherFieldCriterion.containsObjectID( (Long)this.objectIDs.get(i)))
						return(false);
				}

				return(true);
			}
		}
		return(false);
	}

	/**
	 * The human-readable representation is one of:
	 *
	 * OR ObjectIDs: [obj1ID,obj2ID....objkID]
	 * AND ObjectIDs: [obj1ID,obj2ID....objkID]
	 */
	public String toString()
	{
		StringBuffer output = new StringBuffer();

		if( booleanOperator == 0)
			output.append("OR ");
		else
			output.append("AND ");

		output.append("ObjectIDs: [" + InsightUtilities.getListString(objectIDs) + "]");

		return( output.toString());
	}
}
