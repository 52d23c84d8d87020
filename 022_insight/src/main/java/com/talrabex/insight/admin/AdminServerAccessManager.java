/*
 * Exposes the server access mode, which is one of three constants. The field is final and set to
 * BOTH, so the getter always returns BOTH.
 */
package com.talrabex.insight.admin;

//******************************************************************************
// AdminServerAccessManager
//******************************************************************************
public class AdminServerAccessManager
{
	protected final static int BOTH = 0;
	protected final static int USER_SERVERS_ONLY = 1;
	protected final static int COLLECTION_SERVERS_ONLY = 2;

	private final static int serverAccessMode = BOTH;



    public static int getServerAccessMode()
    {
        return serverAccessMode;
    }

}
