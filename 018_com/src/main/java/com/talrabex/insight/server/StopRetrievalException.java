/*
 * Package-private checked exception that carries no message or cause.
 */
package com.talrabex.insight.server;

class StopRetrievalException extends Exception {
	public StopRetrievalException() {
		super();
	}
}
