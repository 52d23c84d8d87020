package com.talrabex.insight.server.collectionmanagement;

/**
 * Thrown when a collection building object or its media cannot be read, written
 * or committed.
 */
public class CollectionBuildingIOException extends Exception
{
	/**
	 * Fixed so that instances serialized by one build can still be read by another.
	 */
	static final long serialVersionUID = 3528172648150964112L;

	public CollectionBuildingIOException()
	{
		super();
	}

	public CollectionBuildingIOException(String message)
	{
		super(message);
	}

	public CollectionBuildingIOException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public CollectionBuildingIOException(Throwable cause)
	{
		super(cause);
	}
}
