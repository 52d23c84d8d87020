package com.talrabex.las;

/**
 * The exception of the LAS: a message (the text of the error code, see ExceptionUtil) and the
 * error code itself, which is what task logs record as the result.
 */
public class LASException extends RuntimeException {

	public static final long serialVersionUID = 1L;

	/**
	 * The error code is null until setErrorCode is called, because the constructor takes only the
	 * message.
	 */
	protected String errorCode = null;

	public LASException(String message) {
		super(message);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String code) {
		errorCode = code;
	}
}
