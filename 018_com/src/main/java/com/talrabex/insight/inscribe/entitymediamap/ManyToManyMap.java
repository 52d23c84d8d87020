package com.talrabex.insight.inscribe.entitymediamap;

import java.util.List;

/**
 * A two-sided relation between two object types. Any object of one type maps to any number of
 * objects of the other.
 */
public interface ManyToManyMap
{
	/**
	 * Map Object A (one of two supported types) to Object B (its opposite type) 
	 * with the specified add flag.  Returns true if the mapping was a successful 
	 * operation.
	 * @param add true denotes add to the map.  False denotes remove from this map.
	 */
	public boolean setMapping(boolean add, Object objectA, Object objectB);


	/**
	 * Get a List of objects that map to the passed in object.
	 */
	public List getMappingsList(Object obj);


	/**
	 * True if the object has no relations to any objects of the other type.
	 */
	public boolean isOrphan(Object obj);


	/**
	 * True if the map has been changed.
	 */
	public boolean hasChanged();


	/**
	 * Get the changes to the map since they were originally loaded.
	 */
	public List getChanges();


	/**
	 * EntityMediaMap ignores a listener that is already registered, so it is notified once per
	 * change.
	 */
	public void addManyToManyMapListener(ManyToManyMapListener listener);
}
