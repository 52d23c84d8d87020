package com.talrabex.insight.client.security.iface;

import java.util.List;

/**
 * Interface to specify a class is capable of being a globally unique share entity in the Insight authorization system.
 *
 * <p>Shares afford a means of organization and security within the index.
 */
public interface IShare extends IAuthorizationEntity {

    /**
     * Get a List of IShareAuthorizationKey objects that belong to this Share.
     *
     * @return a List of IShareAuthorizationKey objects that belong to this Share.
     */
    public List getShareAuthorizationKeys();

    /**
     * Get the name of this share.
     *
     * @return The name of this share.
     */
    public String getShareName();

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
