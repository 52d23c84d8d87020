package com.talrabex.insight.server.extensions;

import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.RequestContext;

/**
 *	TestComponent is a basic ServiceComponent implementation that uses the 1001 command, outputing
 *	a short message in handleRequest.
 */
public class TestComponent
implements ServiceComponent
{
	//~ Static fields/initializers ------------------------------------------------------------------

	/** Represents the range to use for the range example. */
	private static final	int[]	range = { 1001, 1001 };

	/** The common name to use for the component */
  private static final	String	commonName = "Test Component 1.0";

	//~ Methods -------------------------------------------------------------------------------------
	
	/**
	 *  Returns an array with exactly 2 entries: the first entry contains the lower bound of request
	 *  command numbers handled by this component, and the second entry contains the upper bound.
	 */
  public int[] getCommandRange()
	{
    // The shared array is returned, so a caller that writes into it changes the range that
    // servesRequest checks.
    return range;
  }
	
  public InsightVersion getMinimumServerVersion()
	{
    // A null return means there is no minimum server version requirement.
    return null;
  }
	
	public String getCommonName()
	{
		return commonName;
	}
	
	public void handleRequest(RequestContext requestContext)
	{
		requestContext.debugOut("Hello World from " + commonName);
  }
	
  public boolean servesRequest(RequestContext requestContext)
	{
    int cmd = requestContext.getRequest().getRequestCmd();
    // Both bounds are inclusive; with {1001, 1001} only command 1001 is served.
    return (cmd >= range[0] && cmd <= range[1]);
  }
}
