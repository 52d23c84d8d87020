package com.talrabex.insight.admin;

/**
 * This interface should be implemented by data objects that have a place in a sorted set.
 */
public interface IndexedObject
{
	/**
	 * 	Returns the index of this IndexedObject in its set.
	 */
	public int getIndex();
}
