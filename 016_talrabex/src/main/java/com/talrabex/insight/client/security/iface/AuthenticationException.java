package com.talrabex.insight.client.security.iface;

/**
 * Exception thrown by authentication mechanism
 */
public class AuthenticationException extends InsightSecurityException {

	/**
	 * Default constructor 
	 */
	public AuthenticationException() {
		// Leaves the message unset; use the String constructor when callers need to know which
		// check failed.
		super();
	}
	
	/**
     * Constructs a new exception with the specified detail message.
     * 
     * @param message - detail message of the exception
     */
    public AuthenticationException(String message) {
        // Only passes the message up; this class adds no fields of its own.
        super(message);
    }
}
