/*
 * Builds and throws LASExceptions whose error code is the given key and whose message is looked up
 * in one statically held Properties table shared by all callers. Both throw methods always throw,
 * so code after a call never runs.
 */
package com.talrabex.las.util;

import com.talrabex.las.LASException;

import java.util.Properties;

public class ExceptionUtil {
	
	protected static Properties errorProperties = null;
	
	public static void throwLASException(final String code) throws LASException{
		String message = getMessage(code);
		LASException le = new LASException(message);
		le.setErrorCode(code);
		throw le;
	}
	
	/**
	 * With no table set, code "error.input" and sub-message "x" give the message "error.input
	 * (x)".
	 */
	public static void throwLASException(final String code, final String subMessage) throws LASException{
		String message = getMessage(code);
		if((subMessage!=null) && (subMessage.length() > 0)){	
			message = message + " ("+subMessage+")";
		}
		LASException le = new LASException(message);
		le.setErrorCode(code);
		throw le;
	}
	
	/**
	 * Without a table the code itself is the message; with a table that lacks the code, the result
	 * is null.
	 */
	public static String getMessage(final String code){
		String message = null;
		if(errorProperties != null)
			message = errorProperties.getProperty(code);
		else
			message = code;
		return message;
	}

	/**
	 * @return the errorProperties
	 */
	public static Properties getErrorProperties() {
		return errorProperties;
	}

	/**
	 * @param theErrorProperties the errorProperties to set
	 */
	public static void setErrorProperties(final Properties theErrorProperties) {
		errorProperties = theErrorProperties;
	}
}
