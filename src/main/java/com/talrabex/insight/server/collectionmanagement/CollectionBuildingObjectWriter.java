package com.talrabex.insight.server.collectionmanagement;

/**
 * Writes a collection building object; the arguments say what and where
 * (e.g. <code>CollectionBuildingObject, File</code>).
 */
public interface CollectionBuildingObjectWriter
{
	/**
	 * The array is untyped, so each implementation fixes the order and types of the arguments it
	 * expects.
	 */
	public void writeCollectionBuildingObject(Object[] arguments) throws CollectionBuildingIOException;
}
