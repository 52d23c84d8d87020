package com.talrabex.insight.admin;

public class AdminServerAccessManager
{
	// Access modes
	protected static final int BOTH = 0;
	protected static final int USER_SERVERS_ONLY = 1;
	protected static final int COLLECTION_SERVERS_ONLY = 2;
	protected static final int LUNA_SERVERS_ONLY = 3;

	/**
	 * Fixed at BOTH, so getServerAccessMode always returns BOTH.
	 */
	private static final int serverAccessMode = BOTH;

	/**
	 * Get the server access mode.
	 *
	 * @return int The server access mode, one of BOTH, USER_SERVERS_ONLY, COLLECTION_SERVERS_ONLY, LUNA_SERVERS_ONLY
	 */
	public static int getServerAccessMode()
	{
		return serverAccessMode;
	}
}
