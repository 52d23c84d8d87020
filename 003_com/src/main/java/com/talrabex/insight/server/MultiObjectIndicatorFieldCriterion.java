package com.talrabex.insight.server;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <p>Title: MultiObjectIndicatorFieldCriterion</p>
 *
 * <p>Description: This criterion passes Insight a set of ObjectIDs that a
 * search must return in order to match this FC.</p>
 */
public class MultiObjectIndicatorFieldCriterion extends FieldCriterion
{
	static final long serialVersionUID = -6950727262272435056L;

  // Kept sorted so that binary search can be used.
	protected List objectIDs = new Vector (0);

	public MultiObjectIndicatorFieldCriterion ()
	{
    this(0);
	} // end constructor

	public MultiObjectIndicatorFieldCriterion (int booleanOp)
  {
    this.booleanOperator = booleanOp;
    fcType = 12;
	} // end constructor

  public boolean isEmpty() {
    return objectIDs.isEmpty();
  }

  public int size() {
    return objectIDs.size();
  }

  public void clear() {
    objectIDs.clear();
  }

  public Iterator getObjectIDs() {
    return objectIDs.iterator();
  }

  public void addObjectID (long objectID) {
    addObjectID(new Long(objectID));
  }

  public void addObjectID (Long objectID)
  {
    // Assuming this is sorted...
    int index = Collections.binarySearch(objectIDs, objectID);
    // A non-negative index means the ID is already there, so duplicates are never stored. For
    // example, -3 gives insertion point 2.
    if (index < 0) {
      // insertion point is -(index + 1);
      int insertionPoint = -(index + 1);
      objectIDs.add(insertionPoint, objectID);
    }
  }

  public boolean containsObjectID (long oid){
    return containsObjectID (new Long(oid));
  }

  public boolean containsObjectID (Long oid)
  {
    if (oid != null) {
      return Collections.binarySearch(objectIDs, oid) >= 0;
    }
    return false;
  }

	public boolean equals (Object obj)
	{
		if (obj == null) {
      return false;
    }
		if (obj instanceof MultiObjectIndicatorFieldCriterion) {
      MultiObjectIndicatorFieldCriterion fc = (MultiObjectIndicatorFieldCriterion)obj;
			if (this.booleanOperator != fc.booleanOperator) {
        return false;
      }

      // Duplicates are never stored, so equal sizes plus containment mean the ID sets match.
      if (objectIDs.size() != fc.objectIDs.size()) {
        return false;
      }
      for (int i = 0; i < objectIDs.size(); ++i) {
        if (!fc.containsObjectID((Long)objectIDs.get(i))) {
          return false;
        }
      }
      return true;
		} else {
      return false;
    }
	}

	public String toString ()
	{
		StringBuffer build = new StringBuffer ();
		if (booleanOperator == 0) {
			build.append ("OR ");
		} else {
			build.append ("AND ");
		}
		build.append ("ObjectIDs: [" + InsightUtilities.getListString(objectIDs) + "]");
		return build.toString ();
	}

} // end class MultiObjectIndicatorFieldCriterion
