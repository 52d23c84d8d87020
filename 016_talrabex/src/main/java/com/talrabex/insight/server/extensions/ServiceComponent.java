package com.talrabex.insight.server.extensions;

import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.RequestContext;

/**
 *  ServiceComponent is the external interface through which external components provide Insight
 *  with additional service, through the implementation of custom request commands.<p>
 *
 *  Insight uses the servesRequest method to determine whether it has the right component for each
 *  incoming request, and handleRequest to service it.
 */
public interface ServiceComponent
{
	/**
	 *  Returns an array with exactly 2 entries: the first entry contains the lower bound of request
	 *  command numbers handled by this component, and the second entry contains the upper bound.
	 *
	 *  @return the lower bound (inclusive) and upper bound as ints
	 */
	public int[] getCommandRange();

	/**
	 *  Returns the minimum server version this component requires, or null if this component
	 *  has no special server version requirements.
	 */
	public InsightVersion getMinimumServerVersion();

	/**
	 * 	The common name of the component. Ideally, this also contains a version indicator to
	 * 	differentiate it from other versions of this component.
	 */
	public String getCommonName();

	/**
	 *	Returns whether this component handles the given request.
	 *
	 *	@param reqContext	The RequestContext for the current request.
	 */
	public boolean servesRequest(RequestContext reqContext);

	/**
	 *  Handles the given request.
	 *
	 *  @param  reqContext	The RequestContext for the current request.
	 */
	public void handleRequest(RequestContext reqContext);
}
