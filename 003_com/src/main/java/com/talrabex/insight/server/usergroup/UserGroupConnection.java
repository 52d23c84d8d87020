package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.ThumbnailQueryCache;

/**
 * UserGroupConnection objects store basic connection information such as the user's IP address and a time of last connect.
 */
public class UserGroupConnection
{
public static final int DEFAULT_TIMEOUT = 3600;  //Default timeout in seconds

protected UserGroup userGroup;
//The ip address of the socket connection on the server side
protected String ipAddress;
//The ip address of the server socket itself
protected String localIPAddress;
protected long lastHeardFrom;
protected long timeOutMillis;
protected boolean reservedConnection = false;

protected ThumbnailQueryCache thumbQueryCache = new ThumbnailQueryCache();

/**
 * The timeout is in seconds and is turned into milliseconds with int arithmetic.
 */
public UserGroupConnection(String ip, String localip, UserGroup ug, int timeOut, boolean isReserve)
{
	ipAddress = ip;
	localIPAddress = localip;
	userGroup = ug;
	timeOutMillis = 1000 * timeOut;
	reservedConnection = isReserve;
	heardFrom();
}

public String getIPAddress(){  return ipAddress;}
public String getLocalIPAddress(){  return localIPAddress;}
public boolean isUsingReservedConnection(){    return reservedConnection;}
/**
 * Equal only to a UserGroupConnectionKey, never to another UserGroupConnection, so lookups in a
 * list must pass a key.
 */
public boolean equals(Object obj)
{
	if(obj instanceof UserGroupConnectionKey)
	{
		UserGroupConnectionKey key = (UserGroupConnectionKey) obj;

		return (ipAddress != null) && (localIPAddress != null) &&
		(key.ipAddress != null) && (key.localIPAddress != null) &&
		ipAddress.equals(key.ipAddress) && 
		localIPAddress.equals(key.localIPAddress) &&
		(userGroup != null) && (key.getUserGroup() != null) &&
		userGroup.equals(key.getUserGroup());
	}

	return false;
}
public void heardFrom(){ lastHeardFrom = System.currentTimeMillis();}
/**
 * The connection times out once timeOutMillis has passed since the last heardFrom call.
 */
public boolean isTimedOut(){  return ((lastHeardFrom + timeOutMillis) < System.currentTimeMillis());}
public UserGroup getUserGroup() { return userGroup; }
/**
 * Throws NullPointerException when the connection was built without a group.
 */
public String getGroupName() { return userGroup.getGroupName(); }
public String getCodeKey() { return userGroup.getGroupCodeKey(); }

public ThumbnailQueryCache getThumbnailQueryCache()
{
	return thumbQueryCache;
}

}
