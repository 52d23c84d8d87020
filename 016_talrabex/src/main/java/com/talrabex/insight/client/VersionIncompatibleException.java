/*
 * Checked exception carrying a message and the list of incompatible version results, which
 * getVersionResults returns.
 */
package com.talrabex.insight.client;

import java.util.List;

public class VersionIncompatibleException extends Exception
{

	protected List versionResults;

	public VersionIncompatibleException(String message, List incompatibleResults)
	{
		super(message);
		versionResults = incompatibleResults;
	}

	public  List getVersionResults()
	{
		return versionResults;
	}
}
