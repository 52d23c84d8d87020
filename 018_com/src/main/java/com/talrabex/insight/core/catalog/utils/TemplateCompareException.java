package com.talrabex.insight.core.catalog.utils;

/**
 * Thrown when comparing two templates fails
 */
public class TemplateCompareException extends Exception
{

    /**
     * A checked exception, so callers that compare templates must either catch it or declare it.
     */
    public TemplateCompareException()
    {
        super();
    }

    /**
     * @param message
     */
    public TemplateCompareException(String message)
    {
        super(message);
    }

    /**
     * @param cause
     */
    public TemplateCompareException(Throwable cause)
    {
        super(cause);
    }

    /**
     * @param message
     * @param cause
     */
    public TemplateCompareException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
