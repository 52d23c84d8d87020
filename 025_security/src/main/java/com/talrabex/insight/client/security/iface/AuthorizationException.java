/*
 * Signals denied authorization; both constructors pass straight to InsightSecurityException, with
 * or without a message.
 */
package com.talrabex.insight.client.security.iface;

public class AuthorizationException extends InsightSecurityException {
    public AuthorizationException() {
        super();
    }

    public AuthorizationException(String message) {
        super(message);
    }
}
