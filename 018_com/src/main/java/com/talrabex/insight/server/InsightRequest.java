/*
 * Builds and reads the parameter map sent with an Insight server request, keeping each value
 * directly in the inherited Hashtable under a string key from InsightRequestKeys. Outside code
 * gets instances only from newRequest, because the constructor is private. newRequest fills in the
 * command ID, version, session group, client IP and user fields from a TrinityCollectionInfo. The
 * add methods skip null keys and null values. Each typed getter returns its default when the key
 * is missing or holds another type, so a Long stored under a key reads as 0 through
 * getIntegerParam.
 */
package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Hashtable;

/**
* InsightRequest is a convenience utility class and Extension of
* java.util.Hashtable which is used to represent request parametes
* that get passed to an Insight server.  Objects by kay can be obtained calling
* the various getXXXparam(key) methods.  Essentially this is a Hastable
* with typesafe accessors.  The methods with default values are only used
* if  the requested object does not exist.
*/

public class InsightRequest extends Hashtable implements Serializable, InsightRequestKeys {

	static final long serialVersionUID = 6826402086801621983L;

	/** Call setDebugLevel in start up to use this level */
	public static void debugOut(String s) {
		debugOut(s,Debug.HIGH);
	}

	/** Most people should use to public debugOut(String s) */
	public static void debugOut(String s, int level) {
		Debug.debugOut("InsightRequest: " + s,level);
	}

	/**
	 * A null info still yields a request: the group name and code key go in as empty strings and
	 * are stored, while the user name and ID stay null and are skipped.
	 */
	public static InsightRequest newRequest(
		int commandID, 
		TrinityCollectionInfo info,
		String clientLocalIp) 
	{
		return newRequest(
			commandID, 
			(info != null) ? info.getSessionGroupName() : "", 
			(info != null) ? info.getSessionCodeKey() : "",
			clientLocalIp,
			info); 
	}

	private static InsightRequest newRequest(
		int commandID,
		String sessionGroupName,
		String sessionGroupCodeKey,
		String clientLocalIP,
		TrinityCollectionInfo info) 
	{
		InsightRequest ret = new InsightRequest();
		String userName = (info != null) ? info.getUserName() : null;
		// The user ID is stored as its decimal String form, so it must be read with
		// getStringParam; getIntegerParam on USER_ID returns the default.
		String userID = (info != null) ? (new Integer(info.getUserID())).toString() : null;
		ret.addRequestParam(commandID);
		ret.addVersion(new InsightVersion());
		// The unique collection ID is added only when info supplies one, so readers of
		// UNIQUE_COLLECTION_ID must expect it to be absent.
		Integer uniqueCollectionID = (info != null) ? info.getUniqueCollectionID() : null;
		if(uniqueCollectionID != null) {
			ret.addIntegerParam(InsightRequest.UNIQUE_COLLECTION_ID, uniqueCollectionID);
		}
		ret.addStringParam(InsightRequest.SESSION_GROUP_NAME, sessionGroupName);
		ret.addStringParam(InsightRequest.SESSION_GROUP_CODE_KEY, sessionGroupCodeKey);
		ret.addStringParam(InsightRequest.CLIENT_LOCAL_IP, clientLocalIP);
		ret.addStringParam(InsightRequest.USER_NAME, userName);
		ret.addStringParam(InsightRequest.USER_ID, userID);
		return ret;
	}

	/**
	 * Keeping the constructor private makes the static factory the only way to create a request
	 * from outside this class.
	 */
	private InsightRequest() {}

	public void addIntegerParam(Object key, int i) {
		if(key != null) {
			addObjectParam(key, new Integer(i));
		}
	}

	public void addLongParam(Object key, long l) {
		if(key != null) {
			addObjectParam(key, new Long(l));
		}
	}

	public void addBooleanParam(Object key, boolean b) {
		if(key != null) {
			addObjectParam(key, new Boolean(b));
		}
	}

	public void addStringParam(Object key, String str) {
		if(key != null) {
			addObjectParam(key, str);
		}
	}

	/** If key or value is null nothing happens */
	public void addObjectParam(Object key, Object o) {
		// Hashtable.put throws NullPointerException on a null key or value; this guard drops the
		// call instead, so any value already under the key stays unchanged.
		if(key != null && o != null) {
			put(key, o);
		}
	}

	public void addRequestParam(int i) {
		addIntegerParam(REQUEST_CMD_ID, i);
	}

	public void addVersion(InsightVersion v) {
		addObjectParam(INSIGHT_VERSION, v);
	}

	/**
	 * A CollectionKeyWrapper is built from the key's three parts and stored in place of the key
	 * object itself.
	 */
	public void addCollectionKeyParam(CollectionKey key) {
		if(key != null) {
			addObjectParam(
				COLLECTION_KEY, 
				new CollectionKeyWrapper(
					key.getInstitutionID(), 
					key.getCollectionID(), 
					key.getVCID()));
		}
	}

	public void addCollectionKeyParam(
		String institutionID,
		String collectionID,
		String vcid) 
	{
		// All three parts must be non-null; otherwise nothing is stored and any earlier
		// COLLECTION_KEY entry remains.
		if(institutionID != null && collectionID != null && vcid != null) {
			addObjectParam(
				COLLECTION_KEY, 
				new CollectionKeyWrapper(institutionID, collectionID, vcid));
		}
	}

	public int getIntegerParam(Object key) {
		return getIntegerParam(key,0);
	}

	/**
	 * Matching is by exact type: a Long 5 stored under the key fails the Integer check, so
	 * getIntegerParam(key, 7) returns 7.
	 */
	public int getIntegerParam(Object key, int defaultValue) {
		int ret = defaultValue;
		if(key != null) {
			Object o = get(key);
			if(o instanceof Integer) {
				ret = ((Integer)o).intValue();
			}
		}
		return ret;
	}

	public long getLongParam(Object key) {
		return getLongParam(key,0);
	}

	public long getLongParam(Object key, long defaultValue) {
		long ret = defaultValue;
		if(key != null) {
			Object o = get(key);
			if(o instanceof Long) {
				ret = ((Long)o).longValue();
			}
		}
		return ret;
	}

	public boolean getBooleanParam(Object key) {
		return getBooleanParam(key,false);
	}

	public boolean getBooleanParam(Object key, boolean defaultValue) {
		boolean ret = defaultValue;
		if(key != null) {
			Object o = get(key);
			if(o instanceof Boolean) {
				ret = ((Boolean)o).booleanValue();
			}
		}
		return ret;
	}

	public String getStringParam(Object key) {
		return getStringParam(key,null);
	}

	public String getStringParam(Object key, String defaultValue) {
		String ret = defaultValue;
		if(key != null) {
			Object o = get(key);
			if(o instanceof String) {
				ret = (String)o;
			}
		}
		return ret;
	}

	public Object getObjectParam(Object key) {
		Object ret = null;
		if(key != null) {
			ret = get(key);
		}
		return ret;
	}

	public int getRequestCmd() {
		return getIntegerParam(REQUEST_CMD_ID,0);
	}

	public InsightVersion getVersion() {
		InsightVersion ret = null;
		Object o = getObjectParam(InsightRequest.INSIGHT_VERSION);
		if(o instanceof InsightVersion) {
			ret = (InsightVersion)o;
		}
		return ret;
	}

	public CollectionKey getCollectionKeyParam() {
		CollectionKey ret = null;
		// Returns null unless the object stored under COLLECTION_KEY is an instance of
		// CollectionKey.
		Object o = getObjectParam(COLLECTION_KEY);
		if(o instanceof CollectionKey) {
			ret = (CollectionKey)o;
		}
		return ret;
	}

//end InsightRequest
}
