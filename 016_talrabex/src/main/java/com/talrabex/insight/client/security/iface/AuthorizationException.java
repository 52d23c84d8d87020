package com.talrabex.insight.client.security.iface;

/**
 * Exception thrown by authorization mechanism
 */
public class AuthorizationException extends InsightSecurityException {

	/**
	 * Default Constructor 
	 */
	public AuthorizationException() {
		// Adds no state, so callers can catch authorization failures apart from authentication
		// ones.
		super();
	}
	
	/**
     * Constructs a new exception with the specified detail message.
     * 
     * @param message - detail message of the exception
     */
    public AuthorizationException(String message) {
        // The message goes to InsightSecurityException unchanged.
        super(message);
    }
}
