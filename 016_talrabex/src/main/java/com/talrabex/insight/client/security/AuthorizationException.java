package com.talrabex.insight.client.security;

/**
 * AuthorizationException is thrown when the user has been authenticated but is not
 * authorized to the application.
 */
public class AuthorizationException extends InsightSecurityException {
}
