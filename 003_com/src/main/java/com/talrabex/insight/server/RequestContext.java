/*
 * Bundles everything that handling a single request needs: the servicer, the request, the reply
 * stream, the server, and the client and host addresses with a locality flag. Debug output is
 * tagged with the server's debug prefix and the client address. Backend and collection-ID lookups
 * are delegated on each call rather than cached.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.InsightBackendConnector;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
* A class which encapsulates variables that are
* persistent throughout the handling of a single
* InsightRequest.
*/

public class RequestContext
{
	private InsightSmartServicer servicer;
	private InsightRequest request;
	private ObjectOutputStream outputStream;
	private InsightSmartServer server;

	private String clientAddress;
	private String hostAddress;
	private boolean isClientLocal;

	protected ObjectInputStream ois;

	/**
	 * Stores the arguments as given, without null checks.
	 */
	public RequestContext(InsightSmartServicer servicer,
												InsightRequest request,
												ObjectOutputStream oos,
												InsightSmartServer server,
												String client,
												String host,
												boolean isLocal)
	{
		this.servicer = servicer;
		this.request = request;
		outputStream = oos;
		this.server = server;
		clientAddress = client;
		hostAddress = host;
		isClientLocal = isLocal;
	}

	public InsightBackendConnector getBackendConnector()
	{
		// Delegates on each call, so it returns whatever connector the server holds at that
		// moment.
		return server.getBackendConnector();
	}

	public void debugOut(String text)
	{
		// Output has the form "prefix/clientAddress: text" at level 2.
		Debug.debugOut(server.getDebugPrefix() + "/" + clientAddress + ": " + text, 2);
	}

	public void debugOutStay(String text)
	{
		// Same prefix and level as debugOut, but sent through Debug.debugOutStay.
		Debug.debugOutStay(server.getDebugPrefix() + "/" + clientAddress + ": " + text, 2);
	}

	public void debugOut(String text, int debugLevel)
	{
		Debug.debugOut(server.getDebugPrefix() + "/" + clientAddress + ": " + text, debugLevel);
	}

	public void newLine()
	{
		// Writes an empty message at level 2, with no prefix.
		Debug.debugOut("", 2);
	}

	public ObjectOutputStream getOutputStream()
	{
		return outputStream;
	}

	public InsightRequest getRequest()
	{
		return request;
	}

	public InsightSmartServer getServer()
	{
		return server;
	}

	public String getClientAddress()
	{
		return clientAddress;
	}

	public String getHostAddress()
	{
		return hostAddress;
	}

	public boolean isClientLocal()
	{
		return isClientLocal;
	}

    public Integer getRequestUniqueCollectionID()
    {
        // Taken from the servicer that owns this request, not from the server.
        return this.servicer.getRequestUniqueCollectionID();
    }
}
