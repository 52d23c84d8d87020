/*
 * A test service component that claims only request command 1001 and answers it by writing a
 * greeting to the request context's debug output.
 */
package com.talrabex.insight.server.extensions;

import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.RequestContext;

public class TestComponent implements ServiceComponent
{
	private static final int[] range = {1001,1001};
	
	private static final String commonName = "Test Component 1.0";
	
	public int[] getCommandRange()
	{
		return range;
	}

	public InsightVersion getMinimumServerVersion()
	{
		return null;
	}

	public String getCommonName()
	{
		return commonName;
	}
	
	public void handleRequest(RequestContext context)
	{
		context.debugOut("Hello World from "+commonName);
	}
	
	public boolean servesRequest(RequestContext context)
	{
		int cmdNum = context.getRequest().getRequestCmd();
		// Both bounds are inclusive, so the range {1001, 1001} matches command 1001 and nothing
		// else.
		if ((cmdNum >= range[0]) && (cmdNum <= range[1]))
		{
			return true;
		}
		return false;
	}

}
