/*
 * Records a client's address, optional credentials and a classification, and tracks when it was
 * last heard from so isTimedOut can expire it. Every constructor delegates to the five-argument
 * one, which stamps the current time through heardFrom.
 */
package com.talrabex.insight.server.usergroup;

public class UserConnection
{
public static final int DEFAULT_TIMEOUT = 3600;
public static final int DEFAULT_CLASSIFICATION = 0;

protected String username;
protected String password;
protected String ipAddress;
protected long lastHeardFrom;
protected long timeOutMillis;
protected int classification;

public UserConnection(String ip, String u, String p, int timeOut, int classification)
{
	ipAddress = ip;
	username = u;
	password = p;
	// The timeout arrives in seconds; the default 3600 becomes 3,600,000 ms, one hour.
	timeOutMillis = 1000 * timeOut;	//timeout in milliseconds
	this.classification = classification;

	heardFrom();
}
public UserConnection(String ip, String u, String p, int timeOut)
{
	this(ip, u, p, timeOut, DEFAULT_CLASSIFICATION);
}
public UserConnection(String ip, String u, String p)
{
	this(ip, u, p, DEFAULT_TIMEOUT, DEFAULT_CLASSIFICATION);
}
public UserConnection(String ip, int timeOut)
{
	this(ip, null, null, timeOut, DEFAULT_CLASSIFICATION);
}
public UserConnection(String ip)
{
	this(ip, null, null, DEFAULT_TIMEOUT, DEFAULT_CLASSIFICATION);
}
public String getIPAddress(){	return ipAddress;}
public void heardFrom(){ lastHeardFrom = System.currentTimeMillis();}
/**
 * Reports a timeout only once strictly more than timeOutMillis has passed since the last heardFrom
 * call.
 */
public boolean isTimedOut(){	return ((lastHeardFrom + timeOutMillis) < System.currentTimeMillis());}
public String getUsername() {return username;}
public void setUsername(String username) {this.username = username;}
public String getPassword() {return password;}
public void setPassword(String password) {this.password = password;}
public int getClassification() {return this.classification;}

}
