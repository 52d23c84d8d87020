package com.talrabex.insight.client.security;

/**
 * SecurityCallbackHandler is used to get the password and user name. This could be implemented
 * as a GUI prompt or supplied automatically. To use GUI dialogs, the methods
 * <code>getUsername</code> and <code>getPassword</code> should not return
 * until the user has entered their information.
 */
public interface SecurityCallbackHandler {
    /**
     * May block on a prompt. DefaultAuthenticationHandler expects non-null values.
     */
    public String getUsername();
    public String getPassword();
}
