/*
 * Signals rejected authentication; both constructors pass straight to InsightSecurityException,
 * with or without a message.
 */
package com.talrabex.insight.client.security.iface;

public class AuthenticationException extends InsightSecurityException {
    public AuthenticationException() {
        super();
    }

    public AuthenticationException(String message) {
        super(message);
    }
}
