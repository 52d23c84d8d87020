package com.talrabex.insight.server;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <code>MultiObjectIndicatorFieldCriterion</code> is the field criterion for multi object indicators.
 */

public class MultiObjectIndicatorFieldCriterion
	extends FieldCriterion
{
	//// Protected Variables ////////////

	/**
	 * Fixed serialVersionUID so that serialized QueryBuilder
	 * preferences remain compatible.
	 */
	static final long serialVersionUID = -6950727262272435056L;

	// kept sorted so that binary search can be used
	protected List objectIDs;

	//// Constructors ///////////////////

	/**
	 * Use this constructor if the chosen objects constitute the complete search.
	 * Objects should then be added using addObjectID(objectID).
	 */
	public MultiObjectIndicatorFieldCriterion()
	{
		// The default operator is 0, which toString prints as OR.
		this(0);
	}

	/**
	 * Use this constructor if the chosen objects are part of an existing
	 * query built by the user.
	 * Objects should then be added using addObjectID(objectID).
	 */
	public MultiObjectIndicatorFieldCriterion(int booleanOp)
    {
		super();

		objectIDs = new Vector(0);
		booleanOperator = booleanOp;

		// Type code 12 marks this criterion.
		fcType = 12;
    }

	//// Public Methods /////////////////

	/**
	 * Returns true if there are no object ID's in list.
	 */
	public boolean isEmpty()
	{
		return objectIDs.isEmpty();
	}

	/**
	 * Returns the number of items in the list.
	 */
	public int size()
	{
		return objectIDs.size();
	}

	/**
	 * Empties the list of object IDs
	 */
	public void clear()
	{
		objectIDs.clear();
	}

	/**
	 * Returns an iterator over the list of object IDs
	 */
	public Iterator getObjectIDs()
	{
		return objectIDs.iterator();
	}

	/**
	 * Add an object ID to the list
	 */
	public void addObjectID(long objectID)
	{
        addObjectID(new Long(objectID));
	}

	/**
	 * Add an object ID to the list
	 */
	public void addObjectID(Long objectID)
	{
		// The binary search relies on objectIDs staying sorted ascending; only addObjectID
		// inserts, so the order holds.
		int index = Collections.binarySearch(this.objectIDs, objectID);

		if (index < 0)
		{
			// objectID not yet in list
			int insertionPoint = -(index + 1);
			objectIDs.add(insertionPoint, objectID);
		}
	}

	/**
	 * Returns true if the internal list of object IDs contains the
	 * passed in objectID, false otherwise
	 */
	public boolean containsObjectID(long oid)
	{
		return containsObjectID(new Long(oid));
	}

	/**
	 * Returns true if the internal list of object IDs contains the
	 * passed in objectID, false otherwise
	 */
	public boolean containsObjectID(Long oid)
	{
		// A null ID is reported as absent without searching.
		if (oid != null)
			return Collections.binarySearch(this.objectIDs, oid) >= 0;

		return false;
	}

	/**
	 * Equal if the boolean operator and the set of object IDs match.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;

		if (obj instanceof MultiObjectIndicatorFieldCriterion)
		{
			MultiObjectIndicatorFieldCriterion fc = (MultiObjectIndicatorFieldCriterion)obj;

			if (booleanOperator == fc.booleanOperator)
			{
				// Duplicates are never stored, so equal sizes plus containment mean the ID sets
				// match.
				if (objectIDs.size() != fc.objectIDs.size())
					return false;

				for (int i = 0; i < objectIDs.size(); i++)
					if (!fc.containsObjectID((Long)objectIDs.get(i)))
						return false;

				return true;
			}
		}

		return false;
	}

	/**
	 * For humans.
	 */
	public String toString()
	{
		StringBuffer build = new StringBuffer();

		if (booleanOperator == OR)
			build.append("OR ");
		else
			build.append("AND ");

		// The IDs are listed in ascending order because the list is kept sorted.
		build.append("ObjectIDs: [" + InsightUtilities.getListString(objectIDs) + "]");

		return build.toString();
	}

}
