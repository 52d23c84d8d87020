package com.talrabex.insight.server.backend;

//=============================================================================
/**
*  An error thrown by a JdbcConnector object.
*/

public class JdbcConnectorError extends Error
{
	// Object vars
	protected Exception rootCause = null;


	/**
	*  Constructor.
	*
	*  @param gripe      An error message describing the error.
	*  @param rootCause  The source exception that caused this error.
	*/
	public JdbcConnectorError(String gripe, Exception rootCause)
	{
		super(gripe);
		// May stay null when the one-argument constructor is used.
		this.rootCause = rootCause;
	}


	/**
	*  Constructor.
	*/
	public JdbcConnectorError(String gripe)
	{
		super(gripe);
	}


	/**
	*  Returns the source exception that caused this error.
	*/
	public Exception getRootCause()
	{
		return(rootCause);
	}
}
