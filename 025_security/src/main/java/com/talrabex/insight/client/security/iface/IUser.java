package com.talrabex.insight.client.security.iface;

import java.util.List;

/**
 * Interface to specify a class is capable of being a user in the Insight authorization system.
 */
public interface IUser extends IAuthorizationEntity {

	/**
	 * Return a List of IAuthorizationGroup keys for this user's groups.
	 *
	 * @return a List of IAuthorizationGroup keys for this user's groups.
	 */
	public List getAuthorizationGroupKeys();

    /**
     * Get a <code>List</code> with shares this user belongs to.
     *
     * @return a <code>List</code> with shares this user belongs to.
     */
	public List getShareAuthorizationKeys();

}
