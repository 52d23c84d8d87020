package com.talrabex.insight.core.util;

/**
 *	Error generated if there's a problem finding the
 *	necessary configuration.
 */


public class FactoryConfigurationError extends Error {

    /**
     *	Constructs a new <CODE>FactoryConfigurationError</CODE>
     *	with no detailed message.
     */

    public FactoryConfigurationError() { super(); }

    /**
     *	Constructs a new <CODE>FactoryConfigurationError</CODE>
     *	with the detailed message.
     */

    public FactoryConfigurationError(String message) { super(message); }

    /**
     *	Constructs a new <CODE>FactoryConfigurationError</CODE>
     *	that encapsulates a <CODE>Throwable</CODE>.
     */

    public FactoryConfigurationError(Throwable throwable) {
        // Keeps the cause so its stack trace is reported with this error.
        super(throwable);
    }

    /**
     *	Constructs a new <CODE>FactoryConfigurationError</CODE>
     *	with the detailed message and a <CODE>Throwable</CODE>.
     */

    public FactoryConfigurationError(String message, Throwable throwable) {
        // Both a message and the cause are kept.
        super(message, throwable);
    }

}
