package com.talrabex.insight.server.security;

import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;

/**
 * An I/O exception raised during media security handling.
 */

public class MediaSecurityIOException extends CollectionBuildingIOException {

	/**
	 * Constructor.
	 */
	public MediaSecurityIOException(String errMsg)
	{
		// Carries the message through to CollectionBuildingIOException.
		super(errMsg);
	}

	/**
	 * Constructor.
	 */
	public MediaSecurityIOException(Exception exc)
	{
		super(exc);
	}

	/**
	 * Constructor.
	 */
	public MediaSecurityIOException(String errMsg, Exception exc)
	{
		super(errMsg, exc);
	}

}
