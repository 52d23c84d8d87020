package com.selmevia.publisher.distribution;

/**
 * A failure of an IIIF task or of its bookkeeping.
 */
public class IiifException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so methods can throw it without declaring it.
	 */
	public IiifException(String message) {
		super(message);
	}

	public IiifException(Throwable cause) {
		super(cause);
	}
}
