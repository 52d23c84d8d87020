/*
 * Bundles one client request's state so that handlers take a single object: the servicer, the
 * request, the output stream, the server and the client addresses. Backend access, the debug
 * prefix and the collection ID are fetched through the server or servicer on each call rather than
 * stored here.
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

	public RequestContext(InsightSmartServicer servicer, InsightRequest request, ObjectOutputStream outputStream, InsightSmartServer server, String clientAddress, String hostAddress, boolean isClientLocal){
		
		this.servicer = servicer;
		this.request = request;
		this.outputStream = outputStream;
		this.server = server;
		this.clientAddress = clientAddress;
		this.hostAddress = hostAddress;
		this.isClientLocal = isClientLocal;
	}

	public InsightBackendConnector getBackendConnector(){
		
		return server.getBackendConnector();
	}
	
	public void debugOut(String message){
		
		// Log lines read as the server prefix, a slash, the client address, a colon and the
		// message, at level 2 unless a level is given.
		Debug.debugOut(server.getDebugPrefix() + "/" + clientAddress + ": " + message, 2);
	}

	public void debugOutStay(String message){
		
		Debug.debugOutStay(server.getDebugPrefix() + "/" + clientAddress + ": " + message, 2);
	}
	
	public void debugOut(String message, int level){
		
		Debug.debugOut(server.getDebugPrefix() + "/" + clientAddress + ": " + message, level);
	}
	
	public void newLine(){
		
		// Prints an empty line at level 2, with no prefix.
		Debug.debugOut("", 2);
	}
	
	public ObjectOutputStream getOutputStream(){
		
		return outputStream;
	}
	
	public InsightRequest getRequest(){
		
		return request;
	}
	
	public InsightSmartServer getServer(){
		
		return server;
	}
	
	public String getClientAddress(){
		
		return clientAddress;
	}
	
	public String getHostAddress(){
		
		return hostAddress;
	}
	
	public boolean isClientLocal(){
		
		return isClientLocal;
	}
	
	public Integer getRequestUniqueCollectionID(){
		
		return servicer.getRequestUniqueCollectionID();
	}
}
