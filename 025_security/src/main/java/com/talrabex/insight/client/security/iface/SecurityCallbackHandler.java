package com.talrabex.insight.client.security.iface;

/**
 * Provides a way to get security credentials from whatever
 * wants to provide them. It's up to the security handler
 * how these will get used internally.
 */
public interface SecurityCallbackHandler
{

    /**
     * Returns whatever should be used as the username within
     * any internal security credentials use/creation.
     *
     * @return a String username.
     */
    public String getUsername();

    /**
     * Returns whatever should be used as the password within
     * any internal security credentials use/creation.
     *
     * @return a String password.
     */
    public String getPassword();

}
