package com.talrabex.las.security;

import com.talrabex.las.insight.collection.CollectionAccess;

/**
 * Login data encapsulating object.
 */
public interface Login {

	/**
	 * user name parameter name.
	 */
	String PARAM_USER_NAME = "userName";

	/**
	 * password parameter name.
	 */
	String PRRAM_PASSWORD = "password";

	/**
	 * institution ID parameter name.
	 */
	String PARAM_INSTITUTION_ID = "institutionId";

	/**
	 * collection ID parameter name.
	 */
	String PARAM_COLLECTION_ID = "collectionId";

	/**
	 * view concept ID parameter name.
	 */
	String PARAM_VC_ID = "vcId";

	/**
	 * user server address parameter name.
	 */
	String PARAM_USER_SERVER_ADDRESS = "userServerAddress";

	/**
	 * Gets the user name.
	 * @return user name
	 */
	String getUserName ();

	/**
	 * Sets the given user name.
	 * @param userName user name
	 */
	void setUserName (String userName);

	/**
	 * Gets the pass word.
	 * @return pass word
	 */
	String getPassword ();

	/**
	 * Sets the given pass word.
	 * @param password The password.
	 */
	void setPassword (String password);

	/**
	 * Gets the user server address.
	 * @return userServerAddress
	 */
	String getUserServerAddress ();

	/**
	 * Sets the given userServerAddress.
	 * @param userServerAddress user server address
	 */
	void setUserServerAddress (String userServerAddress);

	/**
	 * Gets the institution ID.
	 * @return institutionId ID
	 */
	String getInstitutionId ();

	/**
	 * Sets the given institution ID.
	 * @param institutionId ID
	 */
	void setInstitutionId (String institutionId);

	/**
	 * Gets the collection ID.
	 * @return collection ID
	 */
	long getCollectionId ();

	/**
	 * Sets the given collection ID.
	 * @param collectionId ID
	 */
	void setCollectionId (long collectionId);

	/**
	 * Gets the view concept ID.
	 * @return vcId view concept ID
	 */
	String getVcId ();

	/**
	 * Sets the given view concept ID.
	 * @param vcId ID
	 */
	void setVcId (String vcId);

	/**
	 * Gets the user address.
	 * @return user address
	 */
	String getUserAddress ();

	/**
	 * Sets the given userAddress.
	 * @param userAddress user address
	 */
	void setUserAddress (String userAddress);


	/**
	 * Sets the last access time.
	 * @param lastAccessTime time in milliseconds
	 */
	void setLastAccessTime (long lastAccessTime);

	/**
	 * Gets the last access time
	 * @return lastAccessTime time in milliseconds
	 */
	long getLastAccessTime();

	/**
	 * Sets the session identifier
	 * @param sessionId ID
	 */
	void setSessionId(String sessionId) ;

	/**
	 * Gets the session identifier
	 * @return ID
	 */
	String getSessionId();
	
	/**
	 * Sets the given collectionAccess that contains session 
	 * information after the user log on.
	 * @param collectionAccess CollectionAccess
	 */
	void setCollectionAccess(CollectionAccess collectionAccess);
	
	/**
	 * Gets the CollectionAccess that contains session 
	 * information after the user log on.
	 * @return CollectionAccess
	 */
	CollectionAccess getCollectionAccess();
}
