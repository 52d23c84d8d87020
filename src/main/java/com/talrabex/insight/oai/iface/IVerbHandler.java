package com.talrabex.insight.oai.iface;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

/**
 * One OAI verb: checks the arguments of a request and writes its part of the response.
 */
public interface IVerbHandler
{
	/**
	 * Returns the verb name the controllers map requests by (the "Error" handler answers unknown
	 * verbs).
	 */
	public String getVerbName();

	/**
	 * IView declares no content type up front, so the response takes this one when the view
	 * renders.
	 */
	public String getResponseContentType();

	public void renderResponseHeader(PrintWriter out);

	public void renderResponseFooter(PrintWriter out);

	/**
	 * Writes the IOAIError objects collected while the request was handled.
	 */
	public void renderErrorList(PrintWriter out, List errors);

	/**
	 * Checks the request arguments and writes the response body; returns false when errors were
	 * collected instead.
	 */
	public boolean render(IRequestHandler request, List errors, Map arguments, IPropertySource propSource, PrintWriter out)
		throws IOException;
}
