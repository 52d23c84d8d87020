package com.talrabex.las.security;

import com.talrabex.las.insight.collection.CollectionAccess;

import java.io.Serializable;

/**
 * Login data encapsulating object.
 */
public class LASLogin implements Login, Serializable
{
	/**
	 * Changing this value breaks deserialization of logins serialized with the old one.
	 */
	static final long serialVersionUID  = 1188386L;

	protected String userName = null;
	protected String password = null;
	protected String userServerAddress = null;
	protected String institutionId = null;
	/**
	 * 0 means no collection selected; the authentication service skips collection setup when it is
	 * 0.
	 */
	protected long collectionId = 0;
	protected String vcId = null;
	protected String userAddress = null;
	/**
	 * Milliseconds since the epoch; the session manager expires the login by comparing this with
	 * the current time.
	 */
	protected long lastAccessTime = 0;
	protected String sessionId = null;
	/**
	 * Serialized with the login, so CollectionAccess must itself be serializable or serialization
	 * of a login holding one fails.
	 */
	protected CollectionAccess collectionAccess = null;

	/**
	 * Default constructor.
	 */
	public LASLogin() { }

	/**
	 * constructor.
	 * @param theUserName user name to set
	 * @param thePassword password to set
	 */
	public LASLogin(String theUserName, String thePassword)
	{
		userName = theUserName;
		password = thePassword;
	}

	/**
	 * Gets the user name.
	 * @return user name
	 */
	public String getUserName () {
		return userName;
	}

	/**
	 * Sets the given user name.
	 * @param u user name
	 */
	public void setUserName (String u) {
		userName = u;
	}

	/**
	 * Gets the password.
	 * @return password
	 */
	public String getPassword () {
		return password;
	}

	/**
	 * Sets the given password.
	 * @param p password.
	 */
	public void setPassword (String p) {
		password = p;
	}

	/**
	 * Gets the user server address.
	 * @return userServerAddress
	 */
	public String getUserServerAddress () {
		return userServerAddress;
	}

	/**
	 * Sets the given userServerAddress.
	 * @param theUserServerAddress user server address.
	 */
	public void setUserServerAddress (String theUserServerAddress) {
		userServerAddress = theUserServerAddress;
	}

	/**
	 * Gets the institution ID.
	 * @return institutionId
	 */
	public String getInstitutionId () {
		return institutionId;
	}

	/**
	 * Sets the givin institution ID.
	 * @param theInstitutionId id to set
	 */
	public void setInstitutionId (String theInstitutionId) {
		institutionId = theInstitutionId;
	}

	/**
	 * Gets the collection ID.
	 * @return collectionId
	 */
	public long getCollectionId () {
		return collectionId;
	}

	/**
	 * Sets the givin collection ID.
	 * @param theCollectionId id to set
	 */
	public void setCollectionId (long theCollectionId) {
		collectionId = theCollectionId;
	}

	/**
	 * Gets the view concept ID.
	 * @return vcId
	 */
	public String getVcId () {
		return vcId;
	}

	/**
	 * Sets the given view concept ID.
	 * @param theId vcId
	 */
	public void setVcId (String theId) {
		vcId = theId;
	}

	/**
	 * Gets the user address.
	 * @return user address
	 */
	public String getUserAddress () {
		return userAddress;
	}

	/**
	 * Sets the given user address.
	 * @param theUserAddress user address
	 */
	public void setUserAddress (String theUserAddress) {
		userAddress = theUserAddress;
	}

	/**
	 * Sets the last access time.
	 * @param t last access time in milliseconds
	 */
	public void setLastAccessTime (long t) {
		lastAccessTime = t;
	}

	/**
	 * Gets the last access time
	 * @return last access time in milliseconds
	 */
	public long getLastAccessTime() {
		return lastAccessTime;
	}

	/**
	 * Sets the session identifier
	 * @param theSessionId session ID
	 */
	public void setSessionId(String theSessionId) {
		sessionId = theSessionId;
	}

	/**
	 * Gets the session identifier
	 * @return session ID
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Sets the given collectionAccess.
	 * @param theCollectionAccess The collection access object.
	 */
	public void setCollectionAccess(CollectionAccess theCollectionAccess) {
		collectionAccess = theCollectionAccess;
	}

	/**
	 * Gets the CollectionAccess.
	 * @return CollectionAccess
	 */
	public CollectionAccess getCollectionAccess(){
		return collectionAccess;
	}
}
