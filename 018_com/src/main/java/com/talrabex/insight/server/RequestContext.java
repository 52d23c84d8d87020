/*
 * Bundles what one servicer needs while handling a single request: the request itself, the output
 * stream for the reply, the server, and the client and host addresses. It also prefixes debug
 * output with the server's debug prefix and the client address. Backend lookups are passed through
 * to the server, and collection-ID lookups to the servicer.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.InsightBackendConnector;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RequestContext {
    private InsightSmartServicer servicer;
    private InsightRequest request;
    private ObjectOutputStream outputStream;
    private InsightSmartServer server;
    private String clientAddress;
    private String hostAddress;
    private boolean isClientLocal;
    protected ObjectInputStream ois;
    
    public RequestContext (InsightSmartServicer iss, InsightRequest request, 
            ObjectOutputStream oos, InsightSmartServer server, 
            String client, String host, boolean isLocal) {
        
        this.servicer = iss;
        this.request = request;
        this.outputStream = oos;
        this.server = server;
        this.clientAddress = client;
        this.hostAddress = host;
        this.isClientLocal = isLocal;
    }
    
    public InsightBackendConnector getBackendConnector() 
    {
        return this.server.getBackendConnector();
    }
    
    public void debugOut(String text) 
    {
        // Messages read as '<server prefix>/<client address>: text' and go out at level 2 unless a
        // level is given.
        Debug.debugOut (this.server.getDebugPrefix()
                        + "/" + this.clientAddress + ": " + text, 2);
    }

    public void debugOutStay(String text) 
    {
        // Uses the same prefix as debugOut, but writes through Debug.debugOutStay.
        Debug.debugOutStay (this.server.getDebugPrefix() + "/"
                        + this.clientAddress + ": " + text, 2);
    }
    
    public void debugOut(String text, int debugLevel) 
    {
        Debug.debugOut (this.server.getDebugPrefix()
                        + "/" + this.clientAddress + ": " + text, debugLevel);
    }
    
    public void newLine() {
        // Writes an empty message at MEDIUM level, without the server or client prefix.
        Debug.debugOut("", Debug.MEDIUM);
    }

    public ObjectOutputStream getOutputStream() {
        return outputStream;
    }

    public InsightRequest getRequest() {
        return request;
    }

    public InsightSmartServer getServer() {
        return server;
    }

    public String getClientAddress() {
        return clientAddress;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public boolean isClientLocal() {
        return isClientLocal;
    }
    
    public Integer getRequestUniqueCollectionID() {
    	
    	// Answered by the servicer passed to the constructor, not by the request.
    	return this.servicer.getRequestUniqueCollectionID();
    }
}
