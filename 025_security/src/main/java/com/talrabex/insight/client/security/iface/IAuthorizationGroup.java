package com.talrabex.insight.client.security.iface;

import java.util.List;

/**
 * Interface to specify a class is capable of being an authorization group in the Insight authorization system.
 *
 * <p>Groups afford a means to retain permissions for a set of users within the same group.
 * A group has a set of individual users, a unique system name, a code key and an optional
 * display name and description.
 */
public interface IAuthorizationGroup extends IAuthorizationEntity {

	/**
	 * Get a list of the keys of the users in this Authorization Group.
	 *
	 * @return a list of the keys of the users in this Authorization Group.
	 */
	public List getUserKeys();

	/**
	 * Get the name of the group.
	 *
	 * @return the name of group.
	 */
	public String getName();

	/**
	 * Get the key that is used to identify the group.
	 *
	 * @return the key that is used to identify the group.
	 */
	public String getCodeKey();

	/**
	 * Set the key that is used to identify the group.
	 *
	 * @param codeKey - the key that is used to identify the group.
	 */
	public void setCodeKey(String codeKey);

	/**
	 * Get the description of the group (if any).
	 *
	 * @return the description of the group (if any).
	 */
	public String getDescription();

	/**
	 * Set the description of the group (if any).
	 *
	 * @param description - the description of the group (if any).
	 */
	public void setDescription(String description);

	/**
	 * Get the name of the group (that is intended to be used for title capability).
	 *
	 * @return the name of the group (that is intended to be used for title capability).
	 */
	public String getDisplayName();

	/**
	 * Set the displayName of the group (that is intended to be used for title capability).
	 */
	public void setDisplayName(String displayName);

    /**
     * Get the time that this entity was first created.
     *
     * @return The Timestamp for when this entity was first created.
     */
    public String getCreatedTimestamp();

    /**
     * Get the time that this entity was last modified/saved.
     *
     * @return The Timestamp for when this entity was last modified/saved.
     */
    public String getModifiedTimestamp();
}
