package com.talrabex.insight.client.security.iface;

/**
 * Interface to specify a class is capable of being a globally unique authorization entity.
 * Anything that has an <code>IAuthorizationEntityKey</code> may be used
 * to uniquely identify a group/user/share entity when used with an
 * AuthorizationManager.
 */
public interface IAuthorizationEntity {
    /**
     * Get the key that the underlying entity uses to authorize itself as unique.
     *
     * @return the unique key.
     */
    IAuthorizationEntityKey getKey();
}
