package com.talrabex.insight.client.security;

/**
 * AuthenticationException indicates a failed authentication.
 */
public class AuthenticationException extends InsightSecurityException {
}
